/*
 * Shows the reward screen: a close button, two reward item buttons and two info rows that open
 * help pages in a browser through the download model. Tapping the second item button shows a
 * caution alert; confirming it calls showAppc, which runs the network and download checks in
 * validShowWall and then tests connectivity again.
 */
package net.calretor.everdrop.core.activities;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;

import net.calretor.everdrop.core.App;
import net.calretor.everdrop.core.R;
import net.calretor.everdrop.core.util.network.NetworkUtil;
import net.calretor.framework.view.DialogUtil;

public class PaymentActivity extends ActivityBase implements View.OnClickListener{

    static final String METAPS_APP_ID = "YOUR_METAPS_APP_ID";
    static final String METAPS_APP_KEY = "YOUR_METAPS_APP_KEY";
    static final String METAPS_CLIENT_ID = "YOUR_METAPS_CLIENT_ID";

    /**
     * Item code passed to showAppc by the caution alert, with ITEM_CODE_50_POINT as its point
     * value.
     */
    static final String ITEM_CODE_50 = "item50";
    static final int ITEM_CODE_50_POINT = 50;

    Button mbtnOk;
    Button mbtnItemMetaps;
    Button mbtnItemAppc;

    LinearLayout mllInfoRewardAppc;
    LinearLayout mllInfoRewardMetaps;

    BootstrapButton mbtnMoreInfo;

    @Override
    protected void bindView() {
        mbtnOk = (Button) findViewById(R.id.btnClose);
        mbtnItemMetaps = (Button) findViewById(R.id.btnReward10);
        mbtnItemAppc = (Button) findViewById(R.id.btnReward20);

        mllInfoRewardAppc = (LinearLayout) findViewById(R.id.llInfoRewardAppc);
        mllInfoRewardMetaps = (LinearLayout) findViewById(R.id.llInfoRewardMetaps);
    }

    @Override
    protected void bindListener() {
        mbtnOk.setOnClickListener(this);
        mbtnItemMetaps.setOnClickListener(this);
        mbtnItemAppc.setOnClickListener(this);

        mllInfoRewardAppc.setOnClickListener(this);
        mllInfoRewardMetaps.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == mbtnItemMetaps) {

        } else if (v == mbtnItemAppc) {
            // The caution alert must be confirmed before showAppc runs with the 50-point item
            // code.
            DialogUtil.showAlert(this, R.string.reward_appc_caution, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAppc(ITEM_CODE_50);
                }
            });
        } else if (v == mbtnMoreInfo) {
            DialogUtil.showAlert(this, R.string.reward_more_hint);
        } else if (v == mllInfoRewardMetaps) {
            App.getInstance().getDownloadModel().showBrowser("http://help.example/ev2/help/metaps/");
        } else if (v == mllInfoRewardAppc) {
            App.getInstance().getDownloadModel().showBrowser("http://help.example/ev2/help/appc/");
        } else if (v == mbtnOk) {
                // Closes the screen; when MainActivity started it with REQUEST_TARGET_PAYMENT, its
                // onActivityResult then reloads the user details.
                finish();
        }

    }

    public PaymentActivity() {
        super(R.layout.activity_payment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showAppc(String item) {
        if (validShowWall()) {
            // After validShowWall passes, connectivity is tested once more and a toast is shown if
            // it dropped in between.
            if (!NetworkUtil.isConnectNetwork(getApplicationContext())) {
                DialogUtil.showToast(this, R.string.err_connect_network);
                return;
            }
        }
    }

    /**
     * Returns false with an alert when offline or while a download runs; the network check comes
     * first, so being offline during a download shows only the network message.
     */
    private boolean validShowWall() {
        if (!NetworkUtil.isConnectNetwork(getApplicationContext())) {
            DialogUtil.showAlert(this, R.string.err_connect_network);
            return false;
        }
        if (App.getInstance().isDownloading()) {
            DialogUtil.showAlert(this, R.string.err_downloading);
            return false;
        }
        return true;
    }

    @Override
    protected void initModel() {

    }

    @Override
    protected void initView() {

    }

    private void initMetaps() {
    }
}
