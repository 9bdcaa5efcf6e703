package net.calretor.framework.interfaces;

import android.os.Bundle;

import com.evernote.edam.type.Note;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;

/**
 * コールバックイベント定義
 */
public class Callback {
    /**
     * コールバックイベント
     */
    public interface OnCallback{
        /**
         * 検索完了
         * @param bundle リストを除く その他のデータ
         */
        void result(Bundle bundle);

        /**
         * エラーイベント
         * @param ex 例外クラス
         */
        void errord(Exception ex);
    }

    /**
     * 1件取得コールバックイベント
     */
    public interface OnCallbackEntity {
        /**
         * 検索完了
         * @param result 検索結果
         */
        void complete(Entity result);

        /**
         * エラーイベント
         * @param ex 例外クラス
         */
        void errord(Exception ex);
    }

    /**
     * 1件Note取得コールバックイベント
     */
    public interface OnCallbackNote {
        /**
         * 検索完了
         * @param result 検索結果
         */
        void complete(Note result);

        /**
         * エラーイベント
         * @param ex 例外クラス
         */
        void errord(Exception ex);
    }

    /**
     * リスト取得コールバックイベント
     */
    public interface OnCallbackEntityList{
        /**
         * 検索完了
         * @param result 検索結果
         * @param bundle リストを除く その他のデータ
         */
        void complete(EntityCollection result, Bundle bundle);

        /**
         * エラーイベント
         * @param ex 例外クラス
         */
        void errord(Exception ex);
    }
}
