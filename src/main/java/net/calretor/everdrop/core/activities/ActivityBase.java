/*
 * Base class for the app's screens. Each subclass passes its layout resource to the constructor.
 * onCreate sets that layout, takes the App singleton, then calls bindView, bindListener, initModel
 * and initView in that fixed order, so each hook can use what the earlier ones set up. It also
 * supplies an empty shared click handler, the toast layout setup, and two ways into
 * PaymentActivity that differ only in request code.
 */
package net.calretor.everdrop.core.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.models.EvernoteModel;
import net.calretor.everdrop.core.util.Const;
import net.calretor.framework.view.DialogUtil;
import net.calretor.framework.view.ViewUtil;

/**
 * Activity の基底クラス
 */
public abstract class ActivityBase extends FragmentActivity implements View.OnClickListener {

    private int mLayoutID;

    protected App mApp;
    protected EvernoteModel mEvernoteModel;

    public ActivityBase(int layoutRid) {
        mLayoutID = layoutRid;
    }

    /**
     * レイアウトを設定し、bindView、bindListener、initModel、initView の順に呼ぶ
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindView so that findViewById there sees this layout's views.
        setContentView(mLayoutID);
        mApp = App.getInstance();

        bindView();
        bindListener();
        initModel();
        initView();
    }

    protected abstract void bindView();

    protected abstract void bindListener();

    protected abstract void initModel();

    protected abstract void initView();

    /** 各画面共通のクリック処理 */
    @Override
    public void onClick(View v) {
    }

    /** アプリのトーストを設定 */
    protected void initToast() {
        // Inflated with no parent. DialogUtil receives the root and its tvToast text view as the
        // layout for later toasts.
        View root = getLayoutInflater().inflate(R.layout.toast, null);
        DialogUtil.setToastLayout(root, (TextView) root.findViewById(R.id.tvToast));
    }

    /** ポイント獲得画面 */
    protected void showPayment() {
        ViewUtil.showActivityResult(this, PaymentActivity.class, Const.REQUEST_TARGET_PAYMENT);
    }

    /** 支払い履歴画面 */
    protected void showBilling() {
        ViewUtil.showActivityResult(this, PaymentActivity.class, Const.REQUEST_TARGET_BILLING);
    }
}
