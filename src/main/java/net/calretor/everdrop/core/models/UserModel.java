/*
 * Stores the Evernote account user in the users table and keeps that user's point balance.
 * updateUser(callback) asks EvernoteModel for the current user, upserts it by guid, and re-reads
 * it to confirm the row exists. Only then does it make the stored row the login user and report
 * success. The point methods read the balance from the database by login user id, compute the new
 * value, and write it to both the in-memory login user and its row.
 */
package net.calretor.everdrop.core.models;

import android.content.Context;

import com.evernote.edam.type.User;

import java.util.Calendar;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.entities.UsersEntity;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;
import net.calretor.framework.interfaces.Callback;

/**
 * Evernote API:Userの管理モデル
 *
 */
public class UserModel extends ModelBase {

    /**
     * コンストラクタ
     * @param context アプリケーションコンテキスト
     */
    public UserModel(Context context) {
        super(context);
    }

    /**
     * ユーザをAPI:User⇒エンティティに変換
     * @param user API:User
     * @return エンティティ
     */
    public UsersEntity convertToEntity(User user) {
        // A null API user gives a null entity.
        if (user == null) {
            return null;
        }
        UsersEntity entity = new UsersEntity();
        // The API user id becomes guid, the integer key that selectUserById queries on.
        entity.setGuid(user.getId());
        entity.setUser_id(user.getUsername());
        entity.setUser_name(user.getName());
        entity.setShardId(user.getShardId());

        return entity;
    }

    /**
     * ユーザ登録
     * @param callBack コールバック
     */
    public void updateUser(final Callback.OnCallback callBack) {
        App.getInstance().getEvernoteModel().findUser(new Callback.OnCallbackEntity() {
            @Override
            public void errord(Exception e) {
                // Lookup errors are printed and then forwarded unchanged to the caller's callback.
                e.printStackTrace();
                callBack.errord(e);
            }

            @Override
            public void complete(Entity result) {
                UsersEntity user = (UsersEntity) result;
                // The re-read after the upsert is the only success check, because
                // updateUser(UsersEntity) prints its exceptions instead of throwing them.
                updateUser(user);
                user = selectUserById(user.getGuid());
                if (user == null) {
                    // 登録に失敗した
                    errord(new Exception("The user could not be stored"));
                    return;
                }
                // The login user is set to the row read back from the database, not to the
                // API-built entity.
                App.getInstance().getEvernoteModel().setLoginUser(user);
                // A null result signals success.
                callBack.result(null);
            }
        });
    }

    /**
     * ユーザ登録（DB生成）
     * @param user ユーザエンティティ
     */
    protected void updateUser(UsersEntity user) {
        try {

            UsersEntity result = selectUserById(user.getGuid());

            // The starting balance is assigned only on the insert path; the update path does not
            // touch point.
            if (result != null) {
                user.setUpdated(Calendar.getInstance().getTimeInMillis());
                update(user);
            } else {
                // 新規ユーザの初期ポイント
                user.setPoint(50);
                user.setCreated(Calendar.getInstance().getTimeInMillis());
                insert(user);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ユーザIDで選択
     * @param guid
     * @return
     */
    private UsersEntity selectUserById(Integer guid) {
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT * FROM ");
        sql.append("users");
        sql.append(" WHERE  ");
        sql.append("guid");
        sql.append(" = ");
        // guid is appended as a bare number.
        sql.append(guid);

        EntityCollection result = this.mDataAcceser.select(sql, new UsersEntity());
        if (null == result || result.count() == 0) {
            return null;
        }
        return (UsersEntity) result.get(0);
    }

    /**
     * ログインユーザ選択
     * @param userId
     * @return
     */
    public UsersEntity findLoginUser(int userId) {
        // Negative ids return null without running a query.
        if (userId < 0) {
            return null;
        }
        return selectUserById(userId);
    }

    /**
     * セレクト可能なダウンロード数の判別
     * @param count 数
     * @return true:OK, false: NG
     */
    public boolean validDownloadCnt(int count) {
        return true;
    }

    /*
     * ここから下にポイント増減関連を実装
     */

    /**
     * ユーザのポイント取得
     * @return　ポイント
     */
    public int getUserPoint() {
        // The balance is read from the database on each call, not from the cached login user.
        int loginUserId = App.getInstance().getEvernoteModel().getLoginUserId();
        UsersEntity user = findLoginUser(loginUserId);

        int point = user.getPoint();
        return point;
    }

    /**
     * ポイントの引き算
     * @param point 引く数
     * @throws Exception
     */
    public void usePoint(int point) throws Exception {
        int remainingPoint = getUserPoint();
        remainingPoint = remainingPoint - point;
        // Results below 1 are floored at 0. For example, 30 points minus 40 gives -10, which is
        // stored as 0; 31 minus 30 gives 1, which is kept.
        if (remainingPoint < 1) {
            remainingPoint = 0;
        }
        updatePoint(remainingPoint);
    }

    /**
     * ポイントの足し算
     * @param point 足す数
     * @throws Exception
     */
    public void addPoint(int point) throws Exception {
        int remainingPoint = getUserPoint();
        // Additions have no upper bound.
        remainingPoint = remainingPoint + point;
        updatePoint(remainingPoint);
    }

    /**
     * ユーザのポイント更新
     * @param point ポイント
     * @throws Exception
     */
    private void updatePoint(int point) throws Exception {
        // The cached login user is updated before the database, so the in-memory value changes
        // even if the database update throws.
        App.getInstance().getEvernoteModel().getLoginUser().setPoint(point);
        updatePointData(point);
    }

    /**
     * ユーザのポイント更新（DB登録）
     * @param point ポイント
     * @throws Exception
     */
    private void updatePointData(int point) throws Exception {
        UsersEntity user = App.getInstance().getEvernoteModel().getLoginUser();
        user.setPoint(point);
        // update writes every non-null column of the login user entity, not just point, to the row
        // matched by its key column.
        update(user);
    }
}
