/*
 * Runs the VIP purchase screen: it loads three membership products from the server, fills three
 * price cards, lets the user pick one, then pays through WeChat and reports the order to the
 * server. Control runs initView, loadVipList, then refreshPriceViews, and a tap on pay goes
 * viewClick, startWechatPay, WechatPayCallback, WechatPayResultTask, callUpdateVip, then
 * OrderSuccessCallback or OrderErrorCallback, and finally onVipOpened. selectedVipType is the
 * shared key: card taps set it, and the price lookup, the pay description and the type code sent
 * to the server all read it. retryCount is shared by both order callbacks and is reset before each
 * payment.
 */
package com.brirevik.screen.recording.loginAndVip.ui;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.rxjava.rxlife.RxLife;
import com.brirevik.screen.recording.App;
import com.brirevik.screen.recording.R;
import com.brirevik.screen.recording.ViewIds;
import com.brirevik.screen.recording.ads.AdConfig;
import com.brirevik.screen.recording.activity.PrivacyActivity;
import com.brirevik.screen.recording.base.BaseActivity;
import com.brirevik.screen.recording.user.UserSession;
import com.brirevik.screen.recording.user.VipType;
import com.brirevik.screen.recording.utils.NumberUtils;
import com.brirevik.screen.recording.loginAndVip.model.ApiModel;
import com.brirevik.screen.recording.loginAndVip.model.User;
import com.brirevik.screen.recording.loginAndVip.model.VipConfigModel;
import com.brirevik.screen.recording.loginAndVip.model.VipGoodsModel;
import com.brirevik.screen.recording.loginAndVip.wechatpay.WechatModel;
import com.brirevik.screen.recording.loginAndVip.wechatpay.WechatPayTools;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

/**
 * VIP中心
 */
public final class VipActivity extends BaseActivity {

    /**
     * Products from the price query. loadVipList appends to this list and accepts it only when it
     * ends up with exactly three entries, which are matched to cards by product name.
     */
    private final ArrayList<VipGoodsModel> vipList = new ArrayList<>();

    /**
     * Product name of the chosen card. It must equal one of the three names in the switch
     * statements, or the price lookup returns null and startWechatPay builds no model.
     */
    private String selectedVipType;

    /**
     * Number of updateVip retries left. The order callbacks decrement it, and startWechatPay
     * resets it to 3.
     */
    private int retryCount = 3;
    /**
     * Map from view id to View, created lazily by findViewCached.
     */
    private HashMap viewCache;

    /**
     * These static accessors let the package's separate callback and task classes reach this
     * activity's private state and methods.
     */
    public static final String getVipType(VipActivity activity) {
        return activity.selectedVipType;
    }

    public static final int getRetryCount(VipActivity activity) {
        return activity.retryCount;
    }

    public static final ArrayList getVipList(VipActivity activity) {
        return activity.vipList;
    }

    public static final void reloadVipList(VipActivity activity) {
        activity.loadVipList();
    }

    public static final void dismissLoading(VipActivity activity) {
        activity.dismissMessageDialog();
    }

    public static final void callUpdateVip(VipActivity activity, String orderNo) {
        activity.callUpdateVip(orderNo);
    }

    public static final void setRetryCount(VipActivity activity, int retryCount) {
        activity.retryCount = retryCount;
    }

    public static final void showTipOnBar(VipActivity activity, View view, String message) {
        activity.showTimedDialog(view, message);
    }

    public static final void showLoadFailDialog(VipActivity activity) {
        activity.showLoadFailDialog();
    }

    public static final void onVipOpenedCallback(VipActivity activity, User user) {
        activity.onVipOpened(user);
    }

    public static final void refreshPriceViewsCallback(VipActivity activity) {
        activity.refreshPriceViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_activity_vip;
    }

    /**
     * Sets up the top bar, the user header and the default selection, then starts the product
     * load; the price cards keep their layout text until refreshPriceViews fills them.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setTitle("VIP会员中心").setTextColor(Color.WHITE);

        //返回键
        ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).setBackgroundAlpha(0);
        ImageButton backBtn = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addLeftBackImageButton();
        backBtn.setColorFilter(Color.WHITE);
        backBtn.setOnClickListener(view -> finish());

        //右侧  购买须知
        Button rightBtn = ((QMUITopBarLayout) findViewCached(ViewIds.topBar)).addRightTextButton("购买须知", R.id.top_bar_right_text);
        rightBtn.setTextColor(Color.parseColor("#DDA836"));
        rightBtn.setTextSize(10);
        rightBtn.setOnClickListener(view -> {
            PrivacyActivity.Companion.launch(this, 2);
        });

        UserSession userManager = UserSession.getInstance();
        User user = userManager.getUser();

        TextView username = (TextView)findViewCached(ViewIds.username);
        // Login type "1" shows the account username; any other login type shows the nickname.
        username.setText("1".equals(user.getLoginType())?user.getUsername():user.getNickName());

        TextView vipOpenState = (TextView)findViewCached(ViewIds.vipOpenState);
        // Only an isVip value of exactly 1 counts as opened here.
        vipOpenState.setText(user.getIsVip()==1?"已开通VIP":"未开通VIP");

        //默认选中第一个套餐
        selectedVipType = "永久会员";
        // Matches the default selectedVipType set above; viewClick and refreshPriceViews keep the
        // card selection and the type in step.
        LinearLayout vipLayout1 = (LinearLayout)findViewCached(ViewIds.vipLayout1);
        vipLayout1.setSelected(true);
        ((TextView)findViewCached(ViewIds.originalPrice1)).setPaintFlags(((TextView)findViewCached(ViewIds.originalPrice1)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewCached(ViewIds.originalPrice2)).setPaintFlags(((TextView)findViewCached(ViewIds.originalPrice2)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewCached(ViewIds.originalPrice3)).setPaintFlags(((TextView)findViewCached(ViewIds.originalPrice3)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        ((TextView)findViewCached(ViewIds.payPrice1)).setPaintFlags(((TextView)findViewCached(ViewIds.payPrice1)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Called last so the views it fills are already set up; the strikethrough paint flags set
        // above stay on those TextViews when later setText calls change their text.
        loadVipList();
    }

    @Override
    protected boolean isImmersiveBar() {
        return false;
    }

    /**
     * Caches findViewById results per id. A null result is also stored, but because get then
     * returns null again, the lookup simply repeats.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    /**
     * 点击事件入口
     */
    @SuppressLint("SetTextI18n")
    public final void viewClick(View view) {
        // Each card branch sets selectedVipType, copies that card's name, price and original price
        // into the summary row, and swaps selected state and backgrounds so only the tapped card
        // shows its check image.
        if (view == (LinearLayout)findViewCached(ViewIds.vipLayout1)){
            selectedVipType = "永久会员";

            ((TextView)findViewCached(ViewIds.vipType)).setText(((TextView)findViewCached(ViewIds.name1)).getText());
            ((TextView)findViewCached(ViewIds.payPrice)).setText(((TextView)findViewCached(ViewIds.price1)).getText());
            ((TextView)findViewCached(ViewIds.payPrice1)).setText("原价"+((TextView)findViewCached(ViewIds.originalPrice1)).getText());

            ((LinearLayout)findViewCached(ViewIds.vipLayout1)).setSelected(true);
            ((LinearLayout)findViewCached(ViewIds.vipLayout2)).setSelected(false);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setSelected(false);

            ((LinearLayout)findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_check1);
            ((LinearLayout)findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal2);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);

        }else if (view == (LinearLayout)findViewCached(ViewIds.vipLayout2)) {
            selectedVipType = "年度会员";

            ((TextView)findViewCached(ViewIds.vipType)).setText(((TextView)findViewCached(ViewIds.name2)).getText());
            ((TextView)findViewCached(ViewIds.payPrice)).setText(((TextView)findViewCached(ViewIds.price2)).getText());
            ((TextView)findViewCached(ViewIds.payPrice1)).setText("原价"+((TextView)findViewCached(ViewIds.originalPrice2)).getText());

            ((LinearLayout)findViewCached(ViewIds.vipLayout1)).setSelected(false);
            ((LinearLayout)findViewCached(ViewIds.vipLayout2)).setSelected(true);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setSelected(false);

            ((LinearLayout)findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout)findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_check2);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_normal);

        } else if (view == (LinearLayout)findViewCached(ViewIds.vipLayout3)) {
            selectedVipType = "月度会员";

            ((TextView)findViewCached(ViewIds.vipType)).setText(((TextView)findViewCached(ViewIds.name3)).getText());
            ((TextView)findViewCached(ViewIds.payPrice)).setText(((TextView)findViewCached(ViewIds.price3)).getText());
            ((TextView)findViewCached(ViewIds.payPrice1)).setText("原价"+((TextView)findViewCached(ViewIds.originalPrice3)).getText());

            ((LinearLayout)findViewCached(ViewIds.vipLayout1)).setSelected(false);
            ((LinearLayout)findViewCached(ViewIds.vipLayout2)).setSelected(false);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setSelected(true);

            ((LinearLayout)findViewCached(ViewIds.vipLayout1)).setBackgroundResource(R.mipmap.login_vip_price_normal1);
            ((LinearLayout)findViewCached(ViewIds.vipLayout2)).setBackgroundResource(R.mipmap.login_vip_price_normal2);
            ((LinearLayout)findViewCached(ViewIds.vipLayout3)).setBackgroundResource(R.mipmap.login_vip_price_check);
        } else if (view == (TextView)findViewCached(ViewIds.pay)) {
            // Users who are already VIP are stopped before any order number is created.
            if (UserSession.getInstance().isVip()) {
                showTimedHint((QMUITopBarLayout) findViewCached(ViewIds.topBar), "您已经是会员了");
                return;
            }
            String curPrice = findCurrentPrice();
            // An empty price means findCurrentPrice found no loaded product named selectedVipType.
            if (TextUtils.isEmpty(curPrice)) {
                showTimedDialog((QMUITopBarLayout)findViewCached(ViewIds.topBar),"会员数据加载失败");
                return;
            }
            // price is in yuan, the order amount is in fen
            int intPrice = (int) Math.round(Double.parseDouble(curPrice) * 100);
            // intPrice is the amount in fen, so "19.9" gives 1990; Math.round, rather than a plain
            // cast, keeps a double product just under 1990 from truncating to 1989.
            startWechatPay(intPrice);
        }
    }

    /**
     * Joins epoch milliseconds, a four-digit random number and the channel string with
     * underscores, giving for example <millis>_4821_<channel>.
     */
    private final String buildOrderNo() {
        // Math.random() is in [0,1), so the value times 9 plus 1 is in [1,10); times 1000 and
        // truncated, that gives 1000 to 9999.
        int ranNo = (int)(1000 * (Math.random() * 9 + 1));
        return System.currentTimeMillis() + "_" + ranNo + "_" + getString(R.string.channel);
    }

    /**
     * Returns this app's own package name through PackageManager, or null if the lookup throws;
     * the value is passed into the WeChat pay model.
     */
    private final String getAppPackageName() {
        try {
            PackageManager packageManager = App.getInstance().getPackageManager();
            Application application = App.getInstance();
            PackageInfo packageInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans the list for the product whose name equals selectedVipType and returns its price
     * string as the server sent it; it returns null when none matches, which viewClick reports as
     * a load failure.
     */
    private final String findCurrentPrice() {
        int count = this.vipList.size();

        for(int i = 0; i < count; ++i) {
            VipGoodsModel model = this.vipList.get(i);
            if (TextUtils.equals(this.selectedVipType, model.getProductName())) {
                return model.getProductPrice();
            }
        }

        return null;
    }

    /**
     * Shows the loading dialog and posts the price query; the cards are filled only after a
     * successful reply.
     */
    private final void loadVipList() {
        showMessage("请稍后...");
        RxHttpFormParam request = RxHttp.postForm("api/queryVipPriceByKey");
        request.add("key", "YOUR_WECHAT_APP_ID");
        // RxLife delivers results on the main thread, bound to this activity's lifecycle, so the
        // callbacks can touch views directly.
        request.asClass(VipConfigModel.class).to(RxLife.toMain(this)).subscribe((Consumer)(new Consumer<VipConfigModel>() {
            @Override
            public final void accept(VipConfigModel apiModel) {
                if (apiModel.getCode() == 200) {
                    Collection tmpList = apiModel.getObj();
                    // An empty list and a count other than 3 both end in the load-fail dialog;
                    // only exactly three products fill the cards.
                    if (!tmpList.isEmpty()) {
                        VipActivity.getVipList(VipActivity.this).addAll(tmpList);
                        if (VipActivity.getVipList(VipActivity.this).size() == 3) {
                            refreshPriceViewsCallback(VipActivity.this);
                        } else {
                            showLoadFailDialog(VipActivity.this);
                        }
                    } else {
                        showLoadFailDialog(VipActivity.this);
                    }

                    dismissLoading(VipActivity.this);
                }

            }
        }), new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                // On a network or parse failure, the loading dialog is closed first, then the user
                // is offered exit or retry.
                dismissLoading(VipActivity.this);
                showLoadFailDialog(VipActivity.this);
            }
        });
    }

    /**
     * Fills each card by matching product name rather than list position, so the three products
     * may arrive in any order; null names and names outside the three cases are skipped.
     */
    @SuppressLint("SetTextI18n")
    private final void refreshPriceViews() {
        int count = vipList.size();
        for(int i=0;i<count;i++){
            VipGoodsModel model = this.vipList.get(i);
            String productName = model.getProductName();
            if (productName!=null) {
                switch (productName){
                    // The annual and monthly cards also show a per-day price, which is the price
                    // divided by 365 or 30 through NumberUtils.divide with 2 as its last argument;
                    // for example, a monthly price of 30 gives 30 / 30 = 1 per day. The permanent
                    // card gets no per-day line.
                    case "年度会员":
                        ((TextView)findViewCached(ViewIds.name2)).setText(model.getProductName());
                        ((TextView)findViewCached(ViewIds.price2)).setText("¥"+model.getProductPrice());
                        ((TextView)findViewCached(ViewIds.originalPrice2)).setText("¥"+model.getProductOriginalPrice());
                        ((TextView)findViewCached(ViewIds.priceDesc2)).setText(NumberUtils.divide(Double.parseDouble(model.getProductPrice()), (double)365, 2)+"/天");
                        break;
                    case "月度会员":
                        ((TextView)findViewCached(ViewIds.name3)).setText(model.getProductName());
                        ((TextView)findViewCached(ViewIds.price3)).setText("¥"+model.getProductPrice());
                        ((TextView)findViewCached(ViewIds.originalPrice3)).setText("¥"+model.getProductOriginalPrice());
                        ((TextView)findViewCached(ViewIds.priceDesc3)).setText(NumberUtils.divide(Double.parseDouble(model.getProductPrice()), (double)30, 2)+"/天");
                        break;
                    case "永久会员":
                        ((TextView)findViewCached(ViewIds.name1)).setText(model.getProductName());
                        ((TextView)findViewCached(ViewIds.price1)).setText("¥"+model.getProductPrice());
                        ((TextView)findViewCached(ViewIds.originalPrice1)).setText("¥"+model.getProductOriginalPrice());
                }
            }
        }

        // Re-syncs the summary row with the current selection, since the card texts it copies from
        // have just changed; it reads the card views, so it must run after the loop.
        switch (selectedVipType){
            case "永久会员":
                ((TextView)findViewCached(ViewIds.vipType)).setText(((TextView)findViewCached(ViewIds.name1)).getText());
                ((TextView)findViewCached(ViewIds.payPrice)).setText(((TextView)findViewCached(ViewIds.price1)).getText());
                ((TextView)findViewCached(ViewIds.payPrice1)).setText("原价"+((TextView)findViewCached(ViewIds.originalPrice1)).getText());
                break;
            case "年度会员":
                ((TextView)findViewCached(ViewIds.vipType)).setText(((TextView)findViewCached(ViewIds.name2)).getText());
                ((TextView)findViewCached(ViewIds.payPrice)).setText(((TextView)findViewCached(ViewIds.price2)).getText());
                ((TextView)findViewCached(ViewIds.payPrice1)).setText("原价"+((TextView)findViewCached(ViewIds.originalPrice2)).getText());
                break;
            case "月度会员":
                ((TextView)findViewCached(ViewIds.vipType)).setText(((TextView)findViewCached(ViewIds.name3)).getText());
                ((TextView)findViewCached(ViewIds.payPrice)).setText(((TextView)findViewCached(ViewIds.price3)).getText());
                ((TextView)findViewCached(ViewIds.payPrice1)).setText("原价"+((TextView)findViewCached(ViewIds.originalPrice3)).getText());
                break;
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose: exit closes the activity, and retry
     * dismisses the dialog and calls loadVipList again.
     */
    private final void showLoadFailDialog() {
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage("会员数据加载失败");
        builder.setCancelable(false);
        builder.addAction("退出", new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog visibleDialog, int index) {
                visibleDialog.dismiss();
                VipActivity.this.finish();
            }
        });
        builder.addAction(0, "重试", 0, new QMUIDialogAction.ActionListener() {
            @Override
            public final void onClick(QMUIDialog visibleDialog, int index) {
                visibleDialog.dismiss();
                reloadVipList(VipActivity.this);
            }
        });
        builder.create(R.style.QMUI_Dialog).show();
    }

    /**
     * productPrice is the fen amount from viewClick. The method builds an order number and a
     * WechatModel for the selected card, shows the loading dialog and starts the WeChat unified
     * order. The order number travels in WechatPayCallback so the later updateVip call refers to
     * the same order.
     */
    private final void startWechatPay(int productPrice) {
        String orderNo = buildOrderNo();
        if (TextUtils.isEmpty(orderNo)) {
            this.finish();
            Toast.makeText(this, "请重新登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // model stays null only if selectedVipType matches none of the three names, and that case
        // closes the activity with a toast.
        WechatModel model = null;
        String price = String.valueOf(productPrice);
        switch (selectedVipType){
            case "永久会员":
                // Passes the order number, the fen amount as a string, a "<card name>-<app name>"
                // description, the package name and a URL.
                model = new WechatModel(orderNo,price,((TextView)findViewCached(ViewIds.name1)).getText() +"-"+this.getString(R.string.app_name),getAppPackageName(),"https://www.baidu.com/");
                break;
            case "年度会员":
                model = new WechatModel(orderNo,price,((TextView)findViewCached(ViewIds.name2)).getText() +"-"+this.getString(R.string.app_name),getAppPackageName(),"https://www.baidu.com/");
                break;
            case "月度会员":
                model = new WechatModel(orderNo,price,((TextView)findViewCached(ViewIds.name3)).getText() +"-"+this.getString(R.string.app_name),getAppPackageName(),"https://www.baidu.com/");
                break;
        }

        if (model == null) {
            finish();
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show();
            return;
        }

        showMessage("正在支付，请稍后...");
        // Resets the shared retry budget so this order's updateVip calls get three retries, no
        // matter how earlier orders used it.
        retryCount = 3;

        WechatPayTools.wechatPayUnifyOrder(VipActivity.this, "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_MCH_ID", "YOUR_WECHAT_API_KEY", model,
            new WechatPayCallback(VipActivity.this,orderNo));
    }

    /**
     * Reports a paid order by posting the session user's username and password, the VipType code
     * of selectedVipType and the order number to api/updateVip. A reply goes to
     * OrderSuccessCallback and a failure to OrderErrorCallback; both may call back here after a 1
     * s delay while retryCount is above 0.
     */
    private final void callUpdateVip(String orderNo) {
        RxHttpFormParam request = RxHttp.postForm("api/updateVip");
        request.add("appid", "YOUR_APP_ID");
        request.add("username",UserSession.getInstance().getUser().getUsername());
        request.add("psw",UserSession.getInstance().getUser().getPassword());
        request.add("vipType",VipType.vipTypeCode(selectedVipType));
        request.add("orderNo",orderNo);

        request.asClass(ApiModel.class).to(RxLife.toMain(this)).subscribe((Consumer)(new OrderSuccessCallback<>(this, orderNo)), (Consumer)(new OrderErrorCallback<>(this, orderNo)));
    }

    /**
     * Saves the given user as the session user, turns ads off through AdConfig.adsEnabled, returns
     * RESULT_OK (-1) to the caller and closes the screen.
     */
    private final void onVipOpened(User user) {
        Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show();
        UserSession.getInstance().saveUser(user);
        AdConfig.adsEnabled = false;
        setResult(-1);
        finish();
    }

}
