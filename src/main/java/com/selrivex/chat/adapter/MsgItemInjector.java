/*
 * Binds one chat message row. inject runs commonInject and then typeInject. commonInject fills the
 * parts every row shares: send-state icons, mode badges, the time line, and the avatar with its
 * listeners. typeInject shows the one content layout that matches the message's content type, or
 * extype for custom messages, and hides all the others. Every view is explicitly hidden or shown
 * on each bind, so nothing carries over when a row's views are bound again for a different
 * message. Image, location and video rows that have no local file record a download state on the
 * Msg and start the download through FileLoader.
 */
package com.selrivex.chat.adapter;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lqr.emoji.EmojiManager;
import com.lqr.emoji.MoonUtils;
import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.garrevo.util.HBUtil;
import com.selrivex.chat.ChatClient;
import com.selrivex.chat.R;
import com.selrivex.chat.callback.OnProgressCallBack;
import com.selrivex.chat.download.FileLoader;
import com.selrivex.chat.entity.FromMsg;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.ToMsg;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolPath;
import com.selrivex.devkit.util.SmartTimeUtil;
import com.selrivex.devkit.util.UIUtil;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

import java.util.Date;

public class MsgItemInjector {

    /**
     * Video thumbnails keyed by IMMsg.msgid. LruCache without a sizeOf override counts entries, so
     * at most 10 bitmaps are held and the least recently used one is evicted first. The field is
     * static, so one cache serves every row and every adapter in the process.
     */
    private static final LruCache<String, Bitmap> mThumbCache = new LruCache<>(10);
    /**
     * Fraction of UIUtil.screenWidth that a text bubble may use. For example, a screen width of
     * 1080 gives a max width of (int) (1080 * 0.7) = 756.
     */
    public static final float WIDTH_PERCENT=0.7f;

    static OnProgressCallBack mCall;

    /**
     * The order matters: commonInject sets the send-state views and avatar first, then typeInject
     * swaps in the content layout. Both must run on every bind, because each one only resets the
     * views it owns.
     */
    public static void inject(final Msg msg, final IViewInjector injector, final ChatClient client) {
        commonInject(msg, injector, client);
        typeInject(msg, injector, client);
    }

    /**
     * 处理公共部分
     */
    private static void commonInject(final Msg msg, final IViewInjector injector, final ChatClient client) {
        final IMMsg entity = msg.getMsg();
        // Every status view starts hidden. The send-state checks below then only show what
        // applies, and a state value outside 0 to 3 leaves them all hidden.
        injector.gone(R.id.progress_view);
        injector.gone(R.id.v_point);
        injector.gone(R.id.iv_state);
        injector.gone(R.id.iv_auto_del);
        injector.gone(R.id.iv_encrypt);
        injector.gone(R.id.progress_view_file);

        // File and video rows report progress in progress_view_file. Every other type uses
        // progress_view, so the two progress views never appear together.
        if (entity.isContentTypeFile() || entity.isContentTypeVideo()) {
            // State 1 shows the iv_state icon only on outgoing (ToMsg) rows. Tapping that icon
            // calls client.resendMessage.
            if (entity.m_nSendState == 1) {
                injector.gone(R.id.progress_view_file);
                if (msg instanceof ToMsg) {
                    injector.visible(R.id.iv_state);
                } else {
                    injector.gone(R.id.iv_state);
                }
            } else if (entity.m_nSendState == 2) {
                injector.gone(R.id.progress_view_file);
                injector.gone(R.id.iv_state);
            } else if (entity.m_nSendState == 3) {
                injector.visible(R.id.progress_view_file);
                injector.gone(R.id.iv_state);
            } else if (entity.m_nSendState == 0) {
                injector.gone(R.id.progress_view_file);
                injector.gone(R.id.iv_state);
            }
        } else {
            // Same state mapping as above, applied to progress_view for every non-file, non-video
            // type.
            if (entity.m_nSendState == 1) {
                injector.gone(R.id.progress_view);
                if (msg instanceof ToMsg) {
                    injector.visible(R.id.iv_state);
                } else {
                    injector.gone(R.id.iv_state);
                }
            } else if (entity.m_nSendState == 2) {
                injector.gone(R.id.progress_view);
                injector.gone(R.id.iv_state);
            } else if (entity.m_nSendState == 3) {
                injector.visible(R.id.progress_view);
                injector.gone(R.id.iv_state);
            } else if (entity.m_nSendState == 0) {
                injector.gone(R.id.progress_view);
                injector.gone(R.id.iv_state);
            }
        }
        //是否定时模式
        if (entity.isAutoDelMode()) {
            injector.visible(R.id.iv_auto_del);
        } else {
            injector.gone(R.id.iv_auto_del);
        }
        //是否加密模式
        if (entity.isEncryptMode()) {
            injector.visible(R.id.iv_encrypt);
        } else {
            injector.gone(R.id.iv_encrypt);
        }

        //显示时间
        if (msg.isShowTime()) {
            injector.visible(R.id.tv_send_time);
            // senddate is converted from server time to a local Date first. SmartTimeUtil then
            // formats its epoch milliseconds, with the second argument passed as true.
            Date date = CommonUtil.ConvertServerTimeToLocalDate(entity.senddate);
            String text = SmartTimeUtil.getText(date.getTime(), true);
            injector.text(R.id.tv_send_time, text);
        } else {
            injector.gone(R.id.tv_send_time);
        }

        // The click and long-click handlers capture this bind's entity and msg. They are replaced
        // on every bind, so a reused avatar view always acts on the message it currently shows.
        injector.clicked(R.id.iv_avatar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                client.getOnAvatarClickListener().onAvatarClick(entity);
            }
        }).longClicked(R.id.iv_avatar, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on your own avatar is ignored. Only when the sender differs from
                // client.getSender() is it forwarded to the listener.
                if (!TextUtils.equals(client.getSender(), entity.sender)) {
                    client.getOnAvatarLongClickListener().onAvatarLongClick(entity);
                }
                // Returning true consumes the long press even when nothing is forwarded, so the
                // normal click handler does not also fire for that press.
                return true;
            }
        });

        //点击状态图标
        injector.clicked(R.id.iv_state, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler is set on every row, but iv_state is only visible on ToMsg rows in
                // send state 1, so it can be tapped only there.
                client.resendMessage(msg);
            }
        });

        injector.text(R.id.tv_name, entity.sendername);
        ImageView ivAvatra = injector.findViewById(R.id.iv_avatar);
        // The avatar URL falls back to entity.pic when m_strSenderAvatar is null or empty. Both
        // drawable arguments use default_avatar, so the same image shows while loading and on
        // failure.
        String url = TextUtils.isEmpty(entity.m_strSenderAvatar) ? entity.pic : entity.m_strSenderAvatar;
        ToolGlide.loadRoundImg(url, R.drawable.default_avatar, R.drawable.default_avatar, ivAvatra);
    }

    /**
     * Stores the view's own text colour on its first bind and restores it on later binds.
     */
    private static void restoreTextColor(IViewInjector injector, int id) {
        TextView tv = injector.findViewById(id);
        // The saved colour lives in the view's own keyed tag, using the view id as the key.
        // Android requires such keys to be resource ids, which R.id values are.
        Object saved = tv.getTag(id);
        if (saved instanceof ColorStateList) {
            tv.setTextColor((ColorStateList) saved);
        } else {
            // First bind: the colour the layout inflated with is stored. On every later bind that
            // stored colour is applied again, which undoes the blue set by the URL branch and the
            // gray set by the TrFile branch.
            tv.setTag(id, tv.getTextColors());
        }
    }

    /**
     * 处理不同类型Msg
     */
    private static void typeInject(final Msg msg, final IViewInjector injector, final ChatClient client) {
        final IMMsg entity = msg.getMsg();
        // Both text views get their original colours back before any branch runs. A branch that
        // recolours a view therefore only affects the current bind.
        restoreTextColor(injector, R.id.text_layout);
        restoreTextColor(injector, R.id.decrypt_layout);

        // Every content branch hides all the other content layouts, then shows either its own
        // layout or decrypt_layout. Exactly one content view ends up visible per row.
        if (entity.isContentTypeText()) {//文本
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.card_layout);
            injector.gone(R.id.red_trans_layout);
            // An incoming encrypted message whose signature is not validated never shows its
            // content. It shows the decrypt_failed text instead, and a tap goes to the
            // encrypt-message listener rather than the normal item listener.
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.text_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else if (entity.isAutoDelMode() && (msg instanceof FromMsg)) {
                // Incoming auto-delete text is also hidden behind a placeholder, but a tap here
                // goes to the normal item listener. Outgoing auto-delete text skips this branch
                // and is shown in full.
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.text_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.auto_del_msg));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.text_layout);
                TextView tvContent = injector.findViewById(R.id.text_layout);
                // The width is recomputed on each bind from the current UIUtil.screenWidth and
                // WIDTH_PERCENT.
                tvContent.setMaxWidth((int) (UIUtil.screenWidth*WIDTH_PERCENT));
                // The converted text is written back into entity.content, so the listeners and any
                // later bind of the same IMMsg see the converted form. MoonUtils then renders the
                // face expressions into tvContent as image spans aligned to the bottom.
                entity.content = EmojiManager.convertMmoji2Emoji(entity.content);
                MoonUtils.identifyFaceExpression(UIUtil.getContext(), tvContent, entity.content, ImageSpan.ALIGN_BOTTOM);

                //短按
                injector.clicked(R.id.text_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                //长按
                injector.longClicked(R.id.text_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The long-press menu is suppressed for encrypted or auto-delete messages,
                        // including outgoing ones. True is still returned, so the press is
                        // consumed either way.
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode()) {
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        }
                        return true;
                    }
                });
            }


        } else if (entity.isContentTypeVoice()) {//语音
            injector.gone(R.id.text_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.card_layout);
            injector.gone(R.id.red_trans_layout);
            // Voice rows use the same failed-decrypt check as text. Incoming auto-delete voice has
            // no placeholder and is shown normally.
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.audio_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.audio_layout);
                // A nonzero length is formatted with "%s's"; for example, timeLength 12 gives
                // "12's". A length of 0 gives an empty label.
                String text = entity.timeLength != 0 ? String.format("%s's", entity.timeLength) : "";
                injector.text(R.id.tv_time, text);
                injector.clicked(R.id.audio_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.audio_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });

                // The horn icon is drawn as the view's background. Incoming and outgoing rows use
                // separate animation and static drawables.
                ImageView view = injector.findViewById(R.id.iv_horn);
                if (msg instanceof FromMsg) {
                    // While playing, a new AnimationDrawable is loaded, set as the background and
                    // started. start() has to follow setBackground so the animation runs on the
                    // drawable the view actually draws.
                    if (msg.isPlaying()) {
                        AnimationDrawable drawable = (AnimationDrawable) UIUtil.getResource().getDrawable(R.drawable.horn_list_from);
                        view.setBackground(drawable);
                        drawable.start();
                    } else {
                        // When not playing, any animation left on this view from an earlier bind
                        // is stopped first. Only then is the static horn image set.
                        Drawable background = view.getBackground();
                        if (background instanceof AnimationDrawable) {
                            AnimationDrawable drawable1 = (AnimationDrawable) background;
                            drawable1.stop();
                        }
                        view.setBackground(UIUtil.getResource().getDrawable(R.drawable.audio_anim3_s));
                    }
                    // v_point shows on incoming voice rows until entity.m_clicked equals 1.
                    if (entity.m_clicked == 1) {
                        injector.gone(R.id.v_point);
                    } else {
                        injector.visible(R.id.v_point);
                    }

                } else if (msg instanceof ToMsg) {
                    if (msg.isPlaying()) {
                        AnimationDrawable drawable = (AnimationDrawable) UIUtil.getResource().getDrawable(R.drawable.horn_list_to);
                        view.setBackground(drawable);
                        drawable.start();
                    } else {
                        Drawable background = view.getBackground();
                        if (background instanceof AnimationDrawable) {
                            AnimationDrawable drawable1 = (AnimationDrawable) background;
                            drawable1.stop();
                        }
                        view.setBackground(UIUtil.getResource().getDrawable(R.drawable.audio_anim3));
                    }
                    // Outgoing voice rows never show v_point.
                    injector.gone(R.id.v_point);
                }
            }
        } else if (entity.isContentTypeFile()) {//附件
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.card_layout);
            injector.gone(R.id.red_trans_layout);
            // Like voice, an incoming auto-delete file is shown normally. Only a failed signature
            // check hides the file layout.
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.file_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.file_layout);
                TextView tvFile = injector.findViewById(R.id.tv_filename);
                // File names are capped at half the screen width; for example, 1080 gives 540.
                // That is narrower than the text bubble's WIDTH_PERCENT.
                tvFile.setMaxWidth((int) (UIUtil.screenWidth*0.5));
                tvFile.setText(entity.attachname);
                injector.clicked(R.id.file_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.file_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
            }
        } else if (entity.isContentTypeImage()) {//图片
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.card_layout);
            injector.gone(R.id.red_trans_layout);
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.image_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.image_layout);
                injector.clicked(R.id.image_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.image_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
                // image_layout is itself the ImageView, so the bubble and the picture are the same
                // view.
                ImageView ivPic = injector.findViewById(R.id.image_layout);
                // With no local path, the picture depends on msg's download state. State 0 shows
                // the loading drawable, then sets state 1 before starting the download, so binds
                // that happen while it is running do not start another one.
                if (TextUtils.isEmpty(entity.m_strAttachLocal)) {
                    if (msg.getDownloadState() == 0) {
                        ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, ivPic);
                        msg.setDownloadState(1);
                        FileLoader.getInstance().downLoad(msg);
                    } else if (msg.getDownloadState() == 1) {
                        ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, ivPic);
                    } else if (msg.getDownloadState() == 2) {
                        ToolGlide.loadImg("", R.drawable.icon_error, R.drawable.icon_error, ivPic);
                    }
                } else {
                    // Once m_strAttachLocal is set, the local file is loaded and the download
                    // state is no longer checked.
                    ToolGlide.loadImg(entity.m_strAttachLocal, R.drawable.icon_loading, R.drawable.icon_loading, ivPic);
                }
            }
        } else if (entity.isContentTypeMap()) {//位置
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.card_layout);
            injector.gone(R.id.red_trans_layout);
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.location_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.location_layout);
                injector.clicked(R.id.location_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.location_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
                // The location preview follows the same download-state steps as the image branch,
                // but draws into iv_image rather than the layout itself.
                ImageView mapView = injector.findViewById(R.id.iv_image);
                if (TextUtils.isEmpty(entity.m_strAttachLocal)) {
                    if (msg.getDownloadState() == 0) {
                        ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, mapView);
                        msg.setDownloadState(1);
                        FileLoader.getInstance().downLoad(msg);
                    } else if (msg.getDownloadState() == 1) {
                        ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, mapView);
                    } else if (msg.getDownloadState() == 2) {
                        ToolGlide.loadImg("", R.drawable.icon_error, R.drawable.icon_error, mapView);
                    }
                } else {
                    // Unlike the image branch, a failed load of the local map file shows
                    // icon_error instead of the loading drawable.
                    ToolGlide.loadImg(entity.m_strAttachLocal, R.drawable.icon_loading, R.drawable.icon_error, mapView);
                }
                // The address text is set whether or not the preview image is available yet.
                injector.text(R.id.tv_address, entity.m_strAddress);
            }
        } else if (entity.isContentTypeURL()) {//url
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.card_layout);
            injector.gone(R.id.red_trans_layout);
            // The text and the blue colour are applied before the decrypt check, so text_layout
            // holds them even when it is then hidden. The restoreTextColor call at the top of
            // typeInject resets the colour on the next bind.
            injector.text(R.id.text_layout, entity.content);
            injector.textColor(R.id.text_layout, ContextCompat.getColor(UIUtil.getContext(), R.color.md_blue_300));
            // URL content gets no max width and no emoji conversion. It is set as plain text in
            // the URL colour.
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.text_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.text_layout);
                injector.clicked(R.id.text_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.text_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
            }
        } else if (entity.isContentTypeVideo()) {//视频
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.red_trans_layout);
            injector.gone(R.id.card_layout);
            if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.video_layout);
                injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                    }
                });
            } else {
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.video_layout);
                injector.clicked(R.id.video_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.video_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
                // v_play stays hidden until the video exists locally. While there is no local
                // file, the cover follows the same download-state steps as images.
                ImageView iv = injector.findViewById(R.id.iv_video_cover);
                if (TextUtils.isEmpty(entity.m_strAttachLocal)) {
                    injector.gone(R.id.v_play);
                    if (msg.getDownloadState() == 0) {
                        ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, iv);
                        msg.setDownloadState(1);
                        FileLoader.getInstance().downLoad(msg);
                    } else if (msg.getDownloadState() == 1) {
                        ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, iv);
                    } else if (msg.getDownloadState() == 2) {
                        ToolGlide.loadImg("", R.drawable.icon_error, R.drawable.icon_error, iv);
                    }
                } else {
                    injector.visible(R.id.v_play);
                    // The thumbnail is read from the cache by msgid first. Only on a miss is it
                    // decoded from the local file with ToolPath.createVideoThumbnail.
                    Bitmap bitmap = mThumbCache.get(entity.msgid);
                    if (bitmap == null) {
                        // A null result is not cached, so the next bind of this message tries to
                        // decode the file again.
                        bitmap = ToolPath.createVideoThumbnail(entity.m_strAttachLocal);
                        if (bitmap != null) {
                            mThumbCache.put(entity.msgid, bitmap);
                        }
                    }
                    // When no thumbnail could be made, the bitmap is null and the cover is
                    // cleared, so the previous row's image does not remain.
                    iv.setImageBitmap(bitmap);
                }
            }
        } else if (entity.isContentTypeExMsg()) {//自定义消息
            // extype is matched ignoring case. An extype that matches none of these branches
            // hides every content layout, so a recycled row shows nothing of its previous message.
            if ("HB_Send".equalsIgnoreCase(entity.extype)) {//红包

                injector.gone(R.id.red_trans_layout);
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.card_layout);
                // Red packets use the same failed-decrypt check as the built-in types.
                if (entity.isEncryptMode() && !entity.mEnSignValidated && (msg instanceof FromMsg)) {
                    injector.visible(R.id.decrypt_layout);
                    injector.gone(R.id.red_packet_layout);
                    injector.text(R.id.decrypt_layout, UIUtil.getString(R.string.decrypt_failed));
                    injector.clicked(R.id.decrypt_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            client.getOnEncryptMsgClickListener().onEncryptMsgItemClick(msg);
                        }
                    });
                } else {
                    injector.gone(R.id.decrypt_layout);
                    injector.visible(R.id.red_packet_layout);
                    injector.clicked(R.id.red_packet_layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            client.getOnMsgItemClickListener().onMsgItemClick(msg);
                        }
                    });
                    // Red packet long presses are forwarded without the encrypt and auto-delete
                    // guard that most other types apply.
                    injector.longClicked(R.id.red_packet_layout, new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                            return true;
                        }
                    });
                    LinearLayout layoutTop = injector.findViewById(R.id.ll_top);
                    ImageView mFightIv = injector.findViewById(R.id.iv_red_packet);
                    // m_clicked equal to 1 selects the "_s" variants of the header background and
                    // the icon. Any other value selects the default pair.
                    if (entity.m_clicked == 1) {
                        layoutTop.setBackgroundResource(R.drawable.bg_red_packet_top_s);
                        mFightIv.setImageResource(R.drawable.red_packet_fight_s);
                    }else{
                        layoutTop.setBackgroundResource(R.drawable.bg_red_packet_top);
                        mFightIv.setImageResource(R.drawable.red_packet_fight);
                    }
                    // Both labels get the same subject when a title is present; otherwise they go
                    // back to the layout's default subject and an empty tip.
                    if (!TextUtils.isEmpty(entity.m_hongBaoTitle)) {
                        injector.text(R.id.tv_hb_name, HBUtil.getSubject(entity.m_hongBaoTitle,R.string.red_packet_subject));
                        injector.text(R.id.tv_tip, HBUtil.getSubject(entity.m_hongBaoTitle,R.string.red_packet_subject));
                    } else {
                        injector.text(R.id.tv_hb_name, UIUtil.getString(R.string.red_packet_subject));
                        injector.text(R.id.tv_tip, "");
                    }
                }

            } else if ("TrFile".equalsIgnoreCase(entity.extype)) {//文件传输

                injector.gone(R.id.red_trans_layout);
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.card_layout);
                // The file transfer notice reuses decrypt_layout as a plain text line. Any earlier
                // click handler on it is cleared here.
                injector.visible(R.id.decrypt_layout);
                injector.clicked(R.id.decrypt_layout, null);
                injector.findViewById(R.id.decrypt_layout).setClickable(false);
                injector.gone(R.id.red_packet_layout);
                // exname is compared case-sensitively, unlike extype. The cancel notice keeps the
                // text colour restored at the top of typeInject, while the success notice below is
                // set to gray. The restore step is what stops that gray from leaking into a cancel
                // notice in a reused row.
                if ("CancelRecFile".equals(entity.exname)) {//取消接收文件
                    injector.text(R.id.decrypt_layout, "对方取消" + entity.attachname + "的接收");
                } else {
                    // The colour is set before the text. Both apply to the same decrypt_layout
                    // that the encrypted-message branches also use.
                    injector.textColor(R.id.decrypt_layout, ContextCompat.getColor(UIUtil.getContext(), R.color.gray));
                    injector.text(R.id.decrypt_layout, "对方已成功接收" + entity.attachname);
                }

            } else if ("CHC".equalsIgnoreCase(entity.extype)) { //给好友发送名片

                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.decrypt_layout);
                injector.gone(R.id.red_packet_layout);
                injector.gone(R.id.red_trans_layout);
                injector.visible(R.id.card_layout);

                ImageView ivCardHead = injector.findViewById(R.id.iv_card_head);
                // The card shows the friend's picture and name taken from m_sendFriendPic and
                // m_sendFriendName. It has no decrypt check.
                ToolGlide.loadRoundImg(entity.m_sendFriendPic, R.drawable.default_avatar, R.drawable.default_avatar, ivCardHead);
                injector.text(R.id.tv_card_name, entity.m_sendFriendName);

                injector.clicked(R.id.card_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.card_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!entity.isEncryptMode() && !entity.isAutoDelMode())
                            client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
            } else if ("ZZ".equalsIgnoreCase(entity.extype)) { //转账
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.decrypt_layout);
                injector.gone(R.id.red_packet_layout);
                injector.gone(R.id.card_layout);
                injector.visible(R.id.red_trans_layout);

                // tv_money is filled from entity.m_sendFriendName. This row has no decrypt check
                // either.
                injector.text(R.id.tv_money, entity.m_sendFriendName);
                injector.clicked(R.id.red_trans_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        client.getOnMsgItemClickListener().onMsgItemClick(msg);
                    }
                });
                injector.longClicked(R.id.red_trans_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // As with red packets, the long press is forwarded whatever the encrypt or
                        // auto-delete mode.
                        client.getOnMsgItemLongClickListener().onMsgItemLongClick(msg, v);
                        return true;
                    }
                });
            } else {
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.decrypt_layout);
                injector.gone(R.id.red_packet_layout);
                injector.gone(R.id.red_trans_layout);
                injector.gone(R.id.card_layout);
            }
        }
    }

}
