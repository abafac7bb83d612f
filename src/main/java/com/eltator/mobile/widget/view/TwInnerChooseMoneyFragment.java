/*
 * Shows a pending recharge order and, when the confirm button is pressed, asks the server for a
 * pay page for the chosen method (WeChat, Alipay or UnionPay). The request runs on a background
 * task, then the page opens in TwWebReActivity and the host activity finishes. initView reads the
 * order from TwChangeCenterView's transfer store and keeps a clone in mToBuyInfo. The amount shown
 * and sent is productCount divided by the exchange rate held in the CoinInfo from shared
 * preferences. setPageType must set mPayType before a confirm click, since onClick switches on it;
 * while the view exists, the fragment also finishes its host on any TwGetEventNotify event.
 */
package com.eltator.mobile.widget.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.mobile.TwControlCenter;
import com.eltator.mobile.TwListeners;
import com.eltator.mobile.activity.TwWebReActivity;
import com.eltator.mobile.alipay.TwPayType;
import com.eltator.mobile.base.CommonFunctionUtils;
import com.eltator.mobile.base.R;
import com.eltator.mobile.custom.CustProgressDialog;
import com.eltator.mobile.dialogfragment.Twdialogfragment;
import com.eltator.mobile.eventbus.TwGetEventNotify;
import com.eltator.mobile.utils.ImageUtils;
import com.eltator.mobile.widget.TwChangeCenterView;
import com.eltator.mobile.widget.TwTransferInfo;
import com.eltator.sdk.net.model.CoinInfo;
import com.eltator.sdk.net.model.RechargeWebJavaBean;

import de.greenrobot.event.EventBus;

import java.util.List;

@SuppressLint("NewApi")
public class TwInnerChooseMoneyFragment extends Fragment implements View.OnClickListener,
                                                                TwListeners.OnClickKindChooseListener
{
    /**
     * Inflated once and kept across onCreateView calls, so later creations reuse the same view
     * tree.
     */
    private View mConvertView = null;

    private TextView changeTypeText;
    private GridAdapter mAdapter;

    /**
     * Index into mList of the selected grid cell; -1 means nothing is selected. GridAdapter and
     * MyItemClickLIstener both read it.
     */
    private int mCurrentChoice = -1;

    private List<String> mList;

    /**
     * The fragment's own order snapshot; checkInputParams and the item click listener add keys to
     * it, and onClick reads it.
     */
    private TwTransferInfo mToBuyInfo;

    private static final String TAG = "TwInnerChooseMoneyFragment";

    private TextView mAccountText;
    private TextView mGameText;

    private WebView mWebView_Hint;

    private Button mSureButton;
    private TwPayType mPayType;

    private LinearLayout mCardLayout;

    private LinearLayout mGameLayout;

    private LinearLayout mAccountLayout;

    private TextView mOrderMoney;

    private ScrollView mScrollView;

    /**
     * Shared by all three pay tasks; each onPostExecute dismisses whichever dialog was shown last.
     */
    private Dialog mProgressdialog = null;

    private float mRate = 1.0f;

    /**
     * Holds the exchange rate as a string; every amount conversion parses it with
     * Integer.parseInt, so it must hold a nonzero integer.
     */
    private CoinInfo mCoinInfo;

    private StringBuffer sb;

    /**
     * Shows a message dialog on the given activity, added under an empty tag.
     */
    private void dialog(Activity ac, String str)
    {
        Twdialogfragment dialog = new Twdialogfragment(str);
        dialog.show(ac.getFragmentManager(), "");
    }

    private void initView()
    {
        // May be null when nothing was stored; the branch below then shows an error instead of an
        // amount.
        mCoinInfo = ImageUtils.getCoinInfoFromSharePreferences(getActivity());

        mOrderMoney = (TextView)mConvertView.findViewById(R.id.tw_pay_fragment_pay_money);
        mOrderMoney.setOnClickListener(this);
        TwTransferInfo info =
            TwChangeCenterView.getTransferInfo(TwConnectSDK.TRANSFER_PAY_INFO);

        if (info != null)
        {
            Log.i("info", info.toString() + ".." + info.getValueByKey("productCount"));
            // The order must carry productCount as an Integer, because the cast unboxes it
            // straight into an int.
            final int productCount = (Integer)info.getValueByKey("productCount");
            if (mCoinInfo == null)
            {
                Toast.makeText(getActivity(), "获取数据失败，请重试！", Toast.LENGTH_SHORT).show();
                mOrderMoney.setText("获取数据失败");
            }
            else
            {
                // Integer division gives whole currency units: productCount 1000 with rate "10"
                // shows "100元", and 1005 also shows "100元".
                mOrderMoney
                    .setText((productCount / Integer.parseInt(mCoinInfo.getExchange_rate())) + "元");
            }
            try
            {
                // Later reads and writes go through this clone only. If cloning fails, the
                // fragment has no order.
                mToBuyInfo = info.clone();
            }
            catch (CloneNotSupportedException e)
            {
                // From here on, a null snapshot means "no order". onClick checks for it and
                // only logs.
                mToBuyInfo = null;
            }
        }

        mWebView_Hint = (WebView)mConvertView.findViewById(R.id.tw_webview_alipay_hint);

        mScrollView = (ScrollView)mConvertView.findViewById(R.id.tw_scrollview_pay_fragment);

        // Passes this fragment as an OnClickKindChooseListener; its callback scrolls the page back
        // to the top.
        TwInnerChooseKindFragment.getInstance(this);

        changeTypeText = (TextView)mConvertView.findViewById(R.id.tw_show_exchange_rate_text);

        mGameText = (TextView)mConvertView.findViewById(R.id.tw_pay_fragment_pay_game);
        mGameText.setText(ImageUtils.getApplicationName(getActivity()));
        mAccountText = (TextView)mConvertView.findViewById(R.id.tw_pay_fragment_pay_account);
        mAccountText.setText(TwControlCenter.getInstance().getGameRoleName(getActivity()));

        // The card fields are declared below initView, but they are assigned here and read by
        // checkInputParams.
        mCardID = (EditText)mConvertView.findViewById(R.id.tw_cardId);
        mCardPassWord = (EditText)mConvertView.findViewById(R.id.tw_cardPassword);

        mSureButton = (Button)mConvertView.findViewById(R.id.tw_sure_button);
        mSureButton.setOnClickListener(this);

        mCardLayout = (LinearLayout)mConvertView.findViewById(R.id.tw_pay_fragment_pay_card_layout);

        mGameLayout = (LinearLayout)mConvertView.findViewById(R.id.tw_pay_game_layout);

        mAccountLayout = (LinearLayout)mConvertView.findViewById(R.id.tw_pay_account_layout);
    }

    private EditText mCardID;

    private EditText mCardPassWord;

    /**
     * Returns true only when both card fields hold at least one character, and then copies them
     * into the order as payCardId and payCardPassword. Otherwise the order is left unchanged. It
     * needs initView to have run and mToBuyInfo to be non-null.
     */
    public boolean checkInputParams()
    {
        boolean result = true;
        String ID = mCardID.getText().toString();
        String password = mCardPassWord.getText().toString();
        if (ID != null && ID.length() >= 1 && password != null && password.length() >= 1)
        {
            mToBuyInfo.addElement("payCardId", ID);
            mToBuyInfo.addElement("payCardPassword", password);
        }
        else
        {
            result = false;
        }
        return result;
    }

    public void onClick(View v)
    {
        // Tapping the amount flips the game and account rows one by one. If they start in
        // different states, they stay opposite.
        if (v == mOrderMoney)
        {
            if (mGameLayout.getVisibility() == View.VISIBLE)
            {
                mGameLayout.setVisibility(View.GONE);
            }
            else
            {
                mGameLayout.setVisibility(View.VISIBLE);
            }

            if (mAccountLayout.getVisibility() == View.VISIBLE)
            {
                mAccountLayout.setVisibility(View.GONE);
            }
            else
            {
                mAccountLayout.setVisibility(View.VISIBLE);
            }
        }
        else if (v == mSureButton)
        {
            // Without an order snapshot or a rate, nothing can be priced, so the click is only
            // logged.
            if (mToBuyInfo == null || mCoinInfo == null)
            {
                Log.i(TAG, "toPay WdToBuyInfo or CoinInfo is null");
                return;
            }
            final TwControlAllPay payControl = new TwControlAllPay(getActivity());
            String userName = TWSDK.getInstance().getUToken().getUsername();

            String payServerId = (String)mToBuyInfo.getValueByKey("payServerId");
            String productDescribe = (String)mToBuyInfo.getValueByKey("payDescription");
            String agentId = CommonFunctionUtils.getAgentId(getActivity());
            // The same division as the displayed amount, so the request carries the value the user
            // saw, such as 1000 / 10 = 100.
            int productCount =
                (Integer)mToBuyInfo.getValueByKey("productCount")
                    / Integer.parseInt(mCoinInfo.getExchange_rate());

            sb.setLength(0);

            // Each branch shows a progress dialog and starts one background request. Its result
            // either opens the pay page and finishes the host, or only closes the dialog.
            switch (mPayType)
            {
                case wechat:
                    // WeChat pay needs the WeChat app; without it the user gets a dialog, and no
                    // progress dialog or request starts.
                    if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm"))
                    {
                        dialog(getActivity(), "您未安装微信，请安装后重试！");
                        return;
                    }
                    if (mToBuyInfo == null)
                    {
                        Log.i(TAG, "toPay wechat WdToBuyInfo is null");
                    }
                    else
                    {
                        // 显示等待的进度条
                        mProgressdialog =
                            new CustProgressDialog(getActivity(), R.style.tw_LoginDialog, "加载中...");
                        mProgressdialog.show();

                        // The slots follow the order listed on GetPrepayIdTask.
                        String[] strParmas = new String[5];
                        strParmas[0] = payServerId;

                        strParmas[1] =
                            String.valueOf((Integer)mToBuyInfo.getValueByKey("productCount")
                                / Integer.parseInt(mCoinInfo.getExchange_rate()));

                        strParmas[2] = userName;
                        strParmas[3] = agentId;
                        strParmas[4] = productDescribe;
                        // A new task is built for each click, because an AsyncTask instance can
                        // run only once.
                        GetPrepayIdTask getPrepayId = new GetPrepayIdTask(strParmas, payControl);
                        getPrepayId.execute();
                    }
                    break;
                case zhifubao:
                    // Alipay needs its app installed, checked by package name the same way as
                    // WeChat.
                    if (!CommonFunctionUtils.isAppInstalled(getActivity(),
                        "com.eg.android.AlipayGphone"))
                    {
                        dialog(getActivity(), "您未安装支付宝，请安装后重试！");
                        return;
                    }
                    if (mToBuyInfo == null)
                    {
                        Log.i(TAG, "toPay WdToBuyInfo is null");
                    }
                    else
                    {
                        // 显示等待的进度条
                        mProgressdialog =
                            new CustProgressDialog(getActivity(), R.style.tw_LoginDialog, "加载中...");
                        mProgressdialog.show();

                        // Kept in mAsyncTask, replacing any earlier Alipay or UnionPay task.
                        mAsyncTask = new AsyncTask<String, Integer, RechargeWebJavaBean>()
                        {
                            @Override
                            protected RechargeWebJavaBean doInBackground(String... strParmas)
                            {
                                // Runs off the main thread, so the blocking server call does not
                                // freeze the UI.
                                return payControl.getAlipayId(strParmas[0], strParmas[1],
                                    strParmas[2], strParmas[3], strParmas[4]);
                            }

                            @Override
                            protected void onPostExecute(RechargeWebJavaBean data)
                            {
                                // Runs on the main thread after the request. It starts the web pay
                                // page and then finishes the host activity, so this fragment does
                                // not stay behind it. A failed request only closes the progress
                                // dialog, and a detached fragment does nothing.
                                if (getActivity() == null)
                                {
                                    return;
                                }
                                mProgressdialog.dismiss();
                                if (data == null)
                                {
                                    return;
                                }
                                Intent intent =
                                    new Intent(getActivity(), TwWebReActivity.class);
                                // "bg" tells TwWebReActivity which channel the page belongs to:
                                // "alipay" here, "upmp" for UnionPay and "wei" for WeChat.
                                intent.putExtra("bg", "alipay");
                                String url = data.getPay_url();
                                intent.putExtra("pay_url", url);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        };
                        String[] strParmas = new String[5];
                        strParmas[0] = payServerId;
                        strParmas[1] = String.valueOf(productCount);
                        strParmas[2] = userName;
                        strParmas[3] = agentId;
                        strParmas[4] = productDescribe;

                        mAsyncTask.execute(strParmas);
                    }
                    break;
                // UnionPay has no installed-app check; it goes straight to the request.
                case upmp:
                    if (mToBuyInfo == null)
                    {
                        Log.i(TAG, "toPay WdToBuyInfo is null");
                    }
                    else
                    {
                        // 显示等待的进度条
                        mProgressdialog =
                            new CustProgressDialog(getActivity(), R.style.tw_LoginDialog, "加载中...");
                        mProgressdialog.show();
                        mAsyncTask = new AsyncTask<String, Integer, RechargeWebJavaBean>()
                        {
                            @Override
                            protected RechargeWebJavaBean doInBackground(String... strParmas)
                            {
                                // Same five parameters as the other channels, sent to the UnionPay
                                // order call.
                                return payControl.getUpmpOrderInfo(strParmas[0], strParmas[1],
                                    strParmas[2], strParmas[3], strParmas[4]);
                            }

                            @Override
                            protected void onPostExecute(RechargeWebJavaBean data)
                            {
                                // Same flow as the Alipay task: a detached fragment does nothing,
                                // and a null result only closes the dialog.
                                if (getActivity() == null)
                                {
                                    return;
                                }
                                mProgressdialog.dismiss();
                                if (data == null)
                                {
                                    return;
                                }
                                Intent intent =
                                    new Intent(getActivity(), TwWebReActivity.class);
                                intent.putExtra("bg", "upmp");
                                String url = data.getPay_url();
                                intent.putExtra("pay_url", url);
                                startActivity(intent);
                                getActivity().finish();
                                super.onPostExecute(data);
                            }
                        };
                        String[] strParmas = new String[5];
                        strParmas[0] = payServerId;
                        strParmas[1] = String.valueOf(productCount);
                        strParmas[2] = userName;
                        strParmas[3] = agentId;
                        strParmas[4] = productDescribe;
                        mAsyncTask.execute(strParmas);
                    }
                    break;
                // Other pay types start no request.
                default:
                    break;
            }
        }
    }

    /**
     * Holds the most recent Alipay or UnionPay task; WeChat uses a local GetPrepayIdTask instead.
     */
    private AsyncTask<String, Integer, RechargeWebJavaBean> mAsyncTask = null;

    /**
     * Called through the kind-choose listener; it scrolls the pay page back to its top.
     */
    public void onClickKindChooseListener()
    {
        mScrollView.scrollTo(0, 0);
    }

    /**
     * Registers with EventBus on each view creation, so that onEventMainThread can close the host;
     * onDestroyView unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        EventBus.getDefault().register(this);
        // The view is inflated only on first creation; later calls reuse mConvertView.
        if (mConvertView == null)
        {
            mConvertView = inflater.inflate(R.layout.tw_pay_fragement_money, null);
        }
        // A reused view may still hang on its old parent, and Android refuses to add a view that
        // already has a parent, so it is detached first.
        ViewGroup p = (ViewGroup)mConvertView.getParent();
        if (p != null)
        {
            p.removeView(mConvertView);
        }

        // Runs on every creation, so the order, coin info and labels are read again each time the
        // view returns.
        initView();

        sb = new StringBuffer();
        return mConvertView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Matches the register call in onCreateView, so events stop once the view is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Grid of amounts shown as CheckBoxes; the cell at mCurrentChoice is checked. It shows nothing
     * until setList supplies a list.
     */
    public class GridAdapter extends BaseAdapter
    {
        private List<String> mList = null;

        private LayoutInflater mInflater;

        private Context mContext;

        public GridAdapter(Context ctx)
        {
            mContext = ctx;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount()
        {
            // A null list counts as empty, which is the state after construction and after
            // setLayout clears mList.
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position)
        {
            return mList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            CheckBox textView;
            Log.i(TAG, "getView index: " + position + "....." + mCurrentChoice);
            if (convertView == null)
            {
                // The CheckBox is stored as the view's tag, so a recycled cell skips findViewById.
                convertView = mInflater.inflate(R.layout.tw_pay_gridview_item, null);
                textView = (CheckBox)convertView.findViewById(R.id.tw_text_item);

                convertView.setTag(textView);
            }
            else
            {
                textView = (CheckBox)convertView.getTag();
            }
            String text = mList.get(position);
            if (text != null)
            {
                // Items are bare numbers; the yuan sign is added only for display.
                textView.setText(text + "元");
            }

            // Checked state is set on every bind, because a recycled cell still holds the state of
            // its previous position.
            if (position == mCurrentChoice)
            {
                textView.setChecked(true);
            }
            else
            {
                textView.setChecked(false);
            }

            return convertView;
        }

        /**
         * Replaces the list and asks the grid to redraw.
         */
        public void setList(List<String> list)
        {
            mList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 后台获取微信支付链接，并打开网页进行支付
     * strParmas: [0]payServerId, [1]productCount, [2]userName, [3]agentId, [4]productDescribe
     */
    private class GetPrepayIdTask extends AsyncTask<Void, Void, RechargeWebJavaBean>
    {
        private String[] strParmas;

        private TwControlAllPay payControl;

        public GetPrepayIdTask(String[] strParmas, TwControlAllPay payControl)
        {
            this.strParmas = strParmas;
            this.payControl = payControl;

        }

        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected RechargeWebJavaBean doInBackground(Void... params)
        {
            // Runs off the main thread and returns the server reply, or null, which onPostExecute
            // treats as failure.
            return payControl.getWechatId(strParmas[0], strParmas[1], strParmas[2], strParmas[3],
                strParmas[4]);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(RechargeWebJavaBean data)
        {
            // The fragment may have left its activity while the request ran; then there is nothing
            // to show or finish.
            if (getActivity() == null)
            {
                return;
            }
            mProgressdialog.dismiss();
            if (data == null)
            {
                return;
            }
            // Opens the WeChat pay page and finishes the host, in the same way as the other two
            // channels.
            Intent intent = new Intent(getActivity(), TwWebReActivity.class);
            intent.putExtra("bg", "wei");
            String url = data.getPay_url();
            intent.putExtra("pay_url", url);
            startActivity(intent);
            getActivity().finish();
            super.onPostExecute(data);
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for each posted TwGetEventNotify while the
     * fragment is registered. Any such event finishes the host activity.
     */
    public void onEventMainThread(TwGetEventNotify event)
    {
        if (getActivity() != null)
            getActivity().finish();
    }

    /**
     * Does nothing until initView has set changeTypeText, so a type set earlier is only stored.
     * Each known type sets its label, clears the grid list and hides the card input rows.
     */
    public void setLayout()
    {
        if (changeTypeText != null)
        {
            switch (mPayType)
            {
                case zhifubao:
                    changeTypeText.setText("支付宝");
                    mList = null;
                    mCardLayout.setVisibility(View.GONE);
                    break;
                case wechat:
                    changeTypeText.setText("微信");
                    mList = null;
                    mCardLayout.setVisibility(View.GONE);
                    break;
                case upmp:
                    changeTypeText.setText("银联支付");
                    mList = null;
                    mCardLayout.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the pay type used by the next confirm click and refreshes the labels at once if the
     * view is ready.
     */
    public void setPageType(TwPayType type)
    {
        mPayType = type;
        setLayout();
    }

    /**
     * Turns a grid selection back into an order count by multiplying by the rate. With rate "10",
     * picking "50" stores 500, and confirming sends 500 / 10 = 50.
     */
    private class MyItemClickLIstener implements AdapterView.OnItemClickListener
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Log.i(TAG, "onItemClick: " + position);

            // Tapping the cell that is already selected changes nothing.
            if (mCurrentChoice != position)
            {
                mCurrentChoice = position;

                mAdapter.notifyDataSetChanged();

                // Needs mList, mCoinInfo and mToBuyInfo to be set; the item text must parse as an
                // int.
                mToBuyInfo.addElement("productCount", Integer.parseInt(mList.get(mCurrentChoice))
                    * Integer.parseInt(mCoinInfo.getExchange_rate()));
            }
        }
    }
}
