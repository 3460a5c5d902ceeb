/*
 * Shows a user's profile as a list with one avatar row, ten labelled text rows and, depending on
 * the searchType extra, an action button. initView wires the adapter and asks IMClient for the
 * account's info. doEvent turns the XML reply (event 100) into rows, and a successful change
 * (event 101) triggers a fresh request. In searchType 3 the rows and the avatar are editable when
 * the login's m_nIMPower bits allow it: edits go out as KEY=value strings through setUserProp, and
 * a picked picture is uploaded through an Rx pipeline and then reloaded. Other modes open a chat,
 * return the chosen account to the caller, or offer to call or text a number.
 */
package com.syvalio.qd.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.garrevo.util.CAdXMLMgr;
import com.garrevo.util.CAtXMLItem;
import com.syvalio.qd.R;
import com.syvalio.qd.api.net.RxScheduler;
import com.syvalio.qd.common.SelectPictureManager;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.support.UserIconSupport;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.syvalio.qd.ui.entity.ButtonEntity;
import com.syvalio.qd.ui.util.BundleUtil;
import com.syvalio.qd.ui.util.FastUtil;
import com.syvalio.qd.ui.widget.IosDialog;
import com.selrivex.devkit.event.Event;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolToast;
import com.selrivex.devkit.util.TLog;
import com.selrivex.devkit.util.UIUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import net.idik.lib.slimadapter.SlimAdapter;
import net.idik.lib.slimadapter.SlimInjector;
import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public class UserInfoActivity extends AppBaseActivity implements SelectPictureManager.PictureSelectListener, IosDialog.OnSureClickListener {

    /**
     * Row model for the avatar line; pic is the PIC value from the server reply, and
     * UserIconSupport turns it into a loadable URL when the row is bound.
     */
    private static class ImageInfo {
        public int titleResId;
        public String pic;

        public ImageInfo(int nTitleRecId, String pic) {
            this.titleResId = nTitleRecId;
            this.pic = pic;
        }
    }

    /**
     * Row model for a labelled value. titleResId labels the row and also identifies it in
     * getTextInfo and the click logic. name is the property key sent in KEY=value edits and is
     * empty for the account row. arrow marks the row editable and shows its arrow, and bottomLine
     * shows the divider.
     */
    private static class TextInfo {
        public int titleResId;
        public String name;
        public String content;
        public boolean arrow;
        public boolean bottomLine;

        public TextInfo(int nTitleRecId, String szName, String szConTent, boolean isArrow, boolean bottomLine) {
            titleResId = nTitleRecId;
            name = szName;
            content = szConTent;
            arrow = isArrow;
            this.bottomLine = bottomLine;
        }
    }

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    /**
     * Permission bit tested against m_nIMPower before the name row can be edited.
     */
    private int QD_BASEACE_CHG_USERNAME = 0x00008000;
    /**
     * Permission bit tested before any other row, or the avatar, can be edited.
     */
    private int QD_BASEACE_CHANGE_USERINFO =	0x00000010 ;

    SlimAdapter mAdapter;
    /**
     * Holds mixed rows for the adapter, which picks a layout by each item's class. Once loaded,
     * index 0 is always an ImageInfo, followed by the TextInfo rows and at most one ButtonEntity.
     */
    private List mList = new ArrayList();
    private SelectPictureManager mPicManager;
    private String m_strAccount;
    private String m_strName;
    /**
     * Mode chosen by the caller: 0 offers call or SMS on the phone rows, 1 returns the account as
     * a pick, 2 (the default) opens a chat, and 3 is the editable profile.
     */
    private int m_nSearchType;
    IosDialog mDialog;

    @Override
    public void initView() {
        mDialog = new IosDialog(this);
        mDialog.setListener(this);
        m_strAccount = BundleUtil.getChatId(getIntent());
        // A failure reading the chat name is swallowed and leaves m_strName null; the name is used
        // only in the searchType 1 result.
        try {
            m_strName = BundleUtil.getChatName(getIntent());
        }catch (Exception e){
        }
        // Defaults to 2 (send-message mode) when the caller passes no searchType.
        m_nSearchType = getIntent().getIntExtra("searchType", 2);
        mPicManager = new SelectPictureManager(this);
        // Selected pictures are cropped, and the resulting path comes back through
        // onPictureSelect.
        mPicManager.setNeedCrop(true);
        mPicManager.setPictureSelectListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        // There is one injector per row class: ButtonEntity for the action button, ImageInfo for
        // the avatar, and TextInfo for the labelled rows.
        mAdapter = SlimAdapter.create()
                .register(R.layout.item_button, new SlimInjector<ButtonEntity>() {
                    @Override
                    public void onInject(ButtonEntity data, IViewInjector injector) {
                        injector.text(R.id.btn_operation, data.textResId);
                        injector.clicked(R.id.btn_operation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The button exists only in modes 2 and 1 (see doEvent). Mode 2
                                // passes the name row's value and the avatar at index 0 to the
                                // chat page.
                                if(m_nSearchType == 2) {
                                    FastUtil.prepare2ChatPage(mThis, m_strAccount, getTextInfo(R.string.userinfo_name).content, ((ImageInfo)mList.get(0)).pic, 0);
                                }
                                else if(m_nSearchType == 0) {
                                    String szPhone = getTextInfo(R.string.userinfo_mobile).content;
                                    // Only a number that FastUtil accepts as a phone opens the
                                    // call/SMS dialog; otherwise the toast shows the rejected
                                    // value.
                                    if(FastUtil.isPhone(szPhone)) {
                                        mDialog.setPhone(szPhone);
                                        mDialog.show();
                                    }
                                    else {
                                        ToolToast.showShort(UIUtil.getString(R.string.invalid_phone_num) + ":" + szPhone);
                                    }
                                }
                                else if(m_nSearchType == 3){

                                }
                                else if(m_nSearchType == 1) {
                                    // Picker mode hands the account id and name back to the caller
                                    // under chat_id and chat_name, then closes.
                                    Intent intent = new Intent();
                                    intent.putExtra("chat_id", m_strAccount);
                                    intent.putExtra("chat_name", m_strName);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                    }
                })
                .register(R.layout.item_user_info_avatar, new SlimInjector<ImageInfo>() {
                    @Override
                    public void onInject(ImageInfo data, IViewInjector injector) {
                        injector.with(R.id.iv_avatar, new IViewInjector.Action() {
                            @Override
                            public void action(View view) {
                                // The avatar image is loaded in every mode; it is made clickable
                                // only in searchType 3.
                                ImageView imageView = (ImageView) view;
                                ToolGlide.loadRoundImg(UserIconSupport.getRealUrl(data.pic), R.drawable.um_user, R.drawable.um_user, imageView);
                                // The click handler goes on the whole row (R.id.root), not just
                                // the image. The permission bit is read at click time, not at bind
                                // time.
                                if(m_nSearchType == 3){
                                    injector.clicked(R.id.root, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if((IMClient.getInstance().m_QDService.m_ClientMgr.m_LoginInfo.m_nIMPower& QD_BASEACE_CHANGE_USERINFO) == 0 ){
                                                return;
                                            }
                                            // Opens the camera or picture flow; the chosen file
                                            // returns via onActivityResult to mPicManager and then
                                            // to onPictureSelect.
                                            FastUtil.prepare2CameraPage(mThis, mPicManager);
                                        }
                                    });
                                }
                            }
                        });
                    }
                })
                .register(R.layout.item_user_info, new SlimInjector<TextInfo>() {
                    @Override
                    public void onInject(TextInfo data, IViewInjector injector) {
                        // INVISIBLE keeps the divider's space, so the last row (bottomLine false)
                        // keeps the same height.
                        injector.visibility(R.id.line, data.bottomLine?View.VISIBLE:View.INVISIBLE);
                        injector.text(R.id.lbl_title, data.titleResId);
                        // The sex row stores a code: "0" shows blank, "1" shows male, and every
                        // other value shows female. processItemClick writes "1" or "2".
                        if (data.titleResId == R.string.userinfo_sex) {
                            String content;
                            if ("0".equals(data.content))
                                content = "";
                            else if ("1".equals(data.content))
                                content = getString(R.string.male);
                            else
                                content = getString(R.string.female);
                            injector.text(R.id.tv_content, content);

                        } else {
                            injector.text(R.id.tv_content, data.content);
                        }
                        // GONE removes the arrow's space on read-only rows.
                        injector.visibility(R.id.iv_arrow, data.arrow?View.VISIBLE:View.GONE);
                        injector.clicked(R.id.root, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In mode 0 the mobile and phone rows open the call/SMS dialog,
                                // and empty numbers do nothing. Control then falls through to the
                                // permission check below.
                                if(m_nSearchType == 0){
                                    if(data.titleResId == R.string.userinfo_mobile){
                                        String szPhone = getTextInfo(R.string.userinfo_mobile).content;
                                        if (TextUtils.isEmpty(szPhone)) {
                                            return;
                                        }
                                        mDialog.setPhone(szPhone);
                                        mDialog.show();
                                    }
                                    else if(data.titleResId == R.string.userinfo_phone){
                                        String szPhone = getTextInfo(R.string.userinfo_phone).content;
                                        if (TextUtils.isEmpty(szPhone)) {
                                            return;
                                        }
                                        mDialog.setPhone(szPhone);
                                        mDialog.show();
                                    }
                                }
                                // The name row needs the 0x8000 bit and all other rows need the
                                // 0x10 bit; without it the click stops here. processItemClick
                                // still ignores rows without an arrow, which is every row outside
                                // mode 3.
                                if(data.titleResId == R.string.userinfo_name) {
                                    if((IMClient.getInstance().m_QDService.m_ClientMgr.m_LoginInfo.m_nIMPower& QD_BASEACE_CHG_USERNAME) == 0 ){
                                        return;
                                    }
                                }
                                else{
                                    if((IMClient.getInstance().m_QDService.m_ClientMgr.m_LoginInfo.m_nIMPower& QD_BASEACE_CHANGE_USERINFO) == 0 ){
                                        return;
                                    }
                                }
                                processItemClick(data);
                            }
                        });
                    }
                })
                .attachTo(mRecyclerView);

        // The list is still empty here, and doEvent fills it when the user info arrives. The
        // loading indicator stays until event 100 or 101 dismisses it.
        mAdapter.updateData(mList);
        showLoading();
        IMClient.getInstance().getUserInfo(m_strAccount);
    }



    @Override
    public void onPhone(String number) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + number);
        intent.setData(data);
        startActivity(intent);
    }

    @Override
    public void onMsg(String number) {
        // The smsto: URI opens a messaging app addressed to the number.
        Uri uri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void doEvent(Event event) {
        super.doEvent(event);
        // Code 100 carries the requested user info as an XML string. An empty string only clears
        // the loading indicator and leaves the rows as they were.
        if(event.getCode() == 100) {
            dismissLoading();
            String xml = (String)event.getData();
            if(TextUtils.isEmpty(xml))
                return;
            CAtXMLItem pUserInfo = CAdXMLMgr.ParseXmlString(xml);
            String name = pUserInfo.GetProp("NAME");
            String sex = pUserInfo.GetProp("SEX");
            String deptinfo = pUserInfo.GetProp("DEPTINFO");
            String jobtitle = pUserInfo.GetProp("JOBTITLE");
            String mobile = pUserInfo.GetProp("MOBILE");
            String phone = pUserInfo.GetProp("PHONE");
            String email = pUserInfo.GetProp("EMAIL");
            String pic = pUserInfo.GetProp("PIC");
            String sign = pUserInfo.GetProp("NOTE");
            // Rows are rebuilt from scratch on every reply, so values set locally in
            // processItemClick are replaced by the server's values. The order here is the
            // on-screen order, and the ImageInfo must stay first because the send-message button
            // reads index 0.
            mList.clear();
            mList.add(new ImageInfo(R.string.userinfo_pic, pic));
            // The account row is never editable, because canModify(false) is false in every mode.
            mList.add(new TextInfo(R.string.userinfo_account, "", m_strAccount, canModify(false), true));
            mList.add(new TextInfo(R.string.userinfo_name, "NAME", name, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_sex, "SEX", sex, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_department, "DEPTINFO", deptinfo, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_jobtitle, "JOBTITLE", jobtitle, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_mobile, "MOBILE", mobile, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_phone, "PHONE", phone, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_email, "EMAIL", email, canModify(true), true));
            mList.add(new TextInfo(R.string.userinfo_sign, "NOTE", sign, canModify(true), false));
            // Mode 0 adds no button; its actions live on the phone rows.
            if(m_nSearchType == 2) {
                mList.add(new ButtonEntity(R.string.txt_send_msg));
            }
            else if(m_nSearchType == 0) {
            }
            else if(m_nSearchType == 1) {
                mList.add(new ButtonEntity(R.string.label_txt_ok));
            }
            else if(m_nSearchType == 3) {
                // my own profile: the Me tab (request USER_INFO) shows the name and avatar loaded last
                IMClient.getInstance().setUserAvatar(pic);
                // Mode 3 reports the loaded name to the caller under "name", and each reload
                // replaces that result.
                setResult(RESULT_OK, new Intent().putExtra("name", name));
            }

            mAdapter.notifyDataSetChanged();
        }
        else if(event.getCode() == 101) {
            dismissLoading();
            ToolToast.showShort(getString(R.string.modify_suc));
            IMClient.getInstance().getUserInfo(m_strAccount);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture-picking and cropping results are routed to mPicManager, which calls
        // onPictureSelect with the final path.
        mPicManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPictureSelect(int nResId, String strPath) {
        // Logs the path, then uploads it straight away.
        TLog.d("Path", strPath);
        uploadAvatar(strPath);
    }

    @Override
    public void throwError(Exception e) {
        ToolToast.showShort(this, e.getMessage());
        e.printStackTrace();
    }

    /**
     * Linear search by label. Returns null when no row has that title, for example before the
     * first reply has filled mList.
     */
    private TextInfo getTextInfo(int recId){
        for(Object obj : mList){
            if(obj instanceof  TextInfo){
                TextInfo textInfo = (TextInfo)obj;
                if(textInfo.titleResId == recId){
                    return textInfo;
                }
            }
        }
        return null;
    }

    /**
     * Only searchType 3 can edit, and there the caller's flag decides: canModify(true) is true and
     * canModify(false) is false. Every other mode gets false.
     */
    private boolean canModify(boolean available) {
        if(m_nSearchType == 3)
            return available;
        return false;

    }


    private void processItemClick(TextInfo item) {
        final TextInfo info = item;
        final int titleRecId = info.titleResId;
        // Rows without an arrow are read-only.
        if(!info.arrow)
            return;
        // Sex uses a two-item picker. which 0 (male) sends SEX=1 and which 1 (female) sends SEX=2,
        // matching the codes the row renders.
        if(titleRecId == R.string.userinfo_sex) {
            new AlertDialog.Builder(mThis)
                    .setItems(new String[]{getString(R.string.male), getString(R.string.female)},
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            modifyUserInfo(info.name + "=" + (which+1));
                            // The row is updated locally at once; the reload after event 101 then
                            // replaces it with the server's copy.
                            info.content =  String.valueOf((which+1));
                            mAdapter.notifyDataSetChanged();
                        }
                    }).show();
        } else {
            // Other rows get a non-cancelable text dialog prefilled with the current value. Only
            // the footer's close and confirm buttons end it.
            final DialogPlus dialog = DialogPlus.newDialog(mThis)
                    .setCancelable(false)
                    .setExpanded(false)
                    .setGravity(Gravity.CENTER)
                    .setHeader(R.layout.dialog_header_common)
                    .setFooter(R.layout.dialog_footer_common)
                    .setContentHolder(new ViewHolder(R.layout.dialog_input))
                    .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // The keyboard is hidden before either button acts.
                            FastUtil.hideSoftInputFromWindow(mThis);
                            if (view.getId() == R.id.footer_close_button) {
                                dialog.dismiss();
                            } else if (view.getId() == R.id.footer_confirm_button) {
                                String szInput = FastUtil.getTextView(dialog.getHolderView(), R.id.et_input).getText().toString();
                                if (TextUtils.isEmpty(szInput)) {
                                    ToolToast.showShort(getString(R.string.please_input));
                                    return;
                                }
                                dialog.dismiss();
                                modifyUserInfo(info.name + "=" + szInput);
                                info.content = szInput;
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .create();

            // Title and prefill are set on the created dialog's views before it is shown.
            FastUtil.getTextView(dialog.getHeaderView(), R.id.tv_title).setText(titleRecId);
            FastUtil.setEditText(dialog.getHolderView(), R.id.et_input, info.content);

            // The keyboard request is delayed by 200 so that it runs after dialog.show() below has
            // put the input on screen.
            UIUtil.postTaskDelay(new Runnable() {
                @Override
                public void run() {
                    FastUtil.showSoftInputFromWindow(FastUtil.getEditText(dialog.getHolderView(), R.id.et_input));
                }
            }, 200);
            dialog.show();
        }
    }

    /**
     * Shows the loading indicator, which event 101 dismisses, and sends the KEY=value pair through
     * IMClient.
     */
    private void modifyUserInfo(String strKV) {
        showLoading();
        IMClient.getInstance().setUserProp(strKV);
    }

    /**
     * Runs IMClient.uploadAvatar inside a Flowable so that RxScheduler's transformer decides the
     * threads. bindAutoDispose ties the subscription to this activity.
     */
    private void uploadAvatar(final String path) {
        showLoading();
        Flowable.create(new FlowableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(FlowableEmitter<Boolean> e) {
                // Emits the single result, then completes; an exception thrown here reaches the
                // error consumer below.
                e.onNext(IMClient.getInstance().uploadAvatar(m_strAccount, path));
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER)
                .compose(RxScheduler.<Boolean>Flo_io_main())
                .as(this.<Boolean>bindAutoDispose())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        dismissLoading();
                        // True means the upload reported success.
                        if (aBoolean) {
                            ToolToast.showShort(getString(R.string.upload_avatar_success));
                            // the server made the upload my PIC: load it to show the new picture
                            IMClient.getInstance().getUserInfo(m_strAccount);

                        } else {
                            ToolToast.showShort(getString(R.string.upload_avatar_failed));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error ends the same way as a false result: the indicator is cleared
                        // and a failure toast is shown.
                        dismissLoading();
                        ToolToast.showShort(getString(R.string.upload_avatar_failed));
                    }
                });
    }

    @Override
    public int getLayoutId() {
        // This layout must contain recycler_view, which the binding requires.
        return R.layout.activity_user_info;
    }



}
