/*
 * Binds one saved chat message to a list row through the SlimAdapter view injector. inject first
 * fills the sender name and send time shared by every row, then typeInject picks the content type
 * and shows the one matching layout. It also loads that layout's data and wires the row's click
 * and long-click to the listener passed in. For map and video messages with no local file, the
 * row's download state decides whether to show a placeholder, show an error icon, or start a
 * FileLoader download. Video thumbnails go into one static cache shared by all rows, so rebinding
 * a row does not decode the file again.
 */
package com.selrivex.chat.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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
import com.selrivex.chat.R;
import com.selrivex.chat.callback.OnCollectItemClickListener;
import com.selrivex.chat.download.FileLoader;
import com.selrivex.chat.entity.FromMsg;
import com.selrivex.chat.entity.Msg;
import com.selrivex.chat.entity.ToMsg;
import com.selrivex.devkit.tool.ToolGlide;
import com.selrivex.devkit.tool.ToolPath;
import com.selrivex.devkit.util.SmartTimeUtil;
import com.selrivex.devkit.util.UIUtil;

import io.github.ponnamkarthik.richlinkpreview.RichLinkView;
import io.github.ponnamkarthik.richlinkpreview.ViewListener;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

/**
 * 消息的注入
 */
public class MsgItemInjectorCollect {

    /**
     * Fraction of the screen width allowed for a text bubble. On a 1080 px wide screen the text
     * view is capped at (int)(1080 * 0.7) = 756 px.
     */
    public static final float WIDTH_PERCENT = 0.7f;
    private OnCollectItemClickListener mOnMsgItemClickListener;
    /**
     * Static, so one cache serves every row and every instance. LruCache's default sizeOf counts
     * each entry as 1, so it holds at most 10 thumbnails and evicts the least recently used. Keys
     * are message ids.
     */
    private static final LruCache<String, Bitmap> mThumbCache = new LruCache<>(10);

    /**
     * 注入
     *
     * @param data      数据源
     * @param injector  注入器
     * @param onMsgItemClickListener 条目点击监听
     */
    public static void inject(final Msg data, IViewInjector injector, final OnCollectItemClickListener onMsgItemClickListener) {
        // The shared header is filled before the type-specific part. typeInject never touches
        // tv_send_time or tv_name, so the order only matters if a branch starts writing those
        // views.
        commonInject(data, injector);//公共部分
        typeInject(data, injector, onMsgItemClickListener);//不同type部分（text,image...）单独的注入
    }

    /**
     * Shows the send-time view on every bind, because a recycled row may have had it hidden
     * elsewhere. It then writes the formatted time and the sender name.
     */
    private static void commonInject(final Msg data, IViewInjector injector) {
        IMMsg item = data.getMsg();

        // 发送者和时间
        injector.visible(R.id.tv_send_time);
        // Converts the server timestamp to a local Date and passes its epoch milliseconds to
        // SmartTimeUtil along with the flag true.
        injector.text(R.id.tv_send_time, SmartTimeUtil.getText(CommonUtil.ConvertServerTimeToLocalDate(item.senddate).getTime(),true));
        injector.text(R.id.tv_name, item.sendername);
    }

    /**
     * Stores a listener on the instance. The static inject path uses its own listener argument
     * instead and never reads this field.
     */
    public void setOnMsgItemClickListener(OnCollectItemClickListener onMsgItemClickListener) {
        mOnMsgItemClickListener = onMsgItemClickListener;
    }

    private static void typeInject(final Msg data, IViewInjector injector, final OnCollectItemClickListener client) {
        final IMMsg msg = data.getMsg();
        // Rows are recycled, so each branch hides every other content layout and shows only its
        // own. If no branch matches, the row keeps the visibility from its previous bind; an ex
        // message type other than HB_Send or TrFile hides every content layout.
        if (msg.isContentTypeText()) {//文本消息  text_layout展示
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.rich_link_view);
            injector.gone(R.id.decrypt_layout);
            injector.visible(R.id.text_layout);
            // text_layout is itself the TextView, so the same id is both shown and cast here.
            final TextView textView = (TextView) injector.findViewById(R.id.text_layout);
            textView.setMaxWidth((int) (UIUtil.screenWidth * WIDTH_PERCENT));//根据屏幕宽设置控件最大宽度

            //转换消息体中的emoji表情
            msg.content = EmojiManager.convertMmoji2Emoji(msg.content);
            // Turns face-expression codes in the content into inline images and sets the result on
            // textView. The final argument is passed as 0.
            MoonUtils.identifyFaceExpression(UIUtil.getContext(), textView, msg.content, 0);

            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });

            // The long-click handler always returns true, so the event is consumed even when the
            // menu callback is skipped. The callback runs only when the message is in neither
            // encrypt mode nor auto-delete mode. Every other branch with a long-click handler
            // follows the same rule, except the red-packet branch and the fallback ex-message
            // branch.
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });
        } else if (msg.isContentTypeVoice()) {//语音消息   audio_layout展示
            injector.gone(R.id.text_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.rich_link_view);
            injector.gone(R.id.decrypt_layout);
            injector.visible(R.id.audio_layout);
            // Shows the duration with a "'s" suffix, so timeLength 5 gives "5's". A length of 0
            // clears the label instead of showing "0's".
            injector.text(R.id.tv_time, msg.timeLength != 0 ? String.format("%s's", msg.timeLength) : "");
            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });

            // The horn icon depends on direction. Incoming rows use the _from animation and
            // audio_anim3_s, while outgoing rows use the _to animation and audio_anim3. If data is
            // neither FromMsg nor ToMsg, the icon and v_point are left as they were.
            final ImageView imageView = (ImageView) injector.findViewById(R.id.iv_horn);
            if (data instanceof FromMsg) {//来的声音消息
                // isPlaying is read on each bind. The animation starts only when the item is bound
                // while playing, so the adapter must rebind the row when playback starts or stops.
                if (data.isPlaying()) {
                    AnimationDrawable hornAnim = (AnimationDrawable) UIUtil.getResource().getDrawable(R.drawable.horn_list_from);
                    imageView.setBackground(hornAnim);
                    hornAnim.start();
                } else {//设置播放完成的背景
                    // A recycled view may still hold a running AnimationDrawable from an earlier
                    // bind. It is stopped before the static stopped-state image replaces it.
                    Drawable background = imageView.getBackground();
                    if (background instanceof AnimationDrawable) {
                        ((AnimationDrawable) background).stop();
                    }
                    imageView.setBackground(UIUtil.getResource().getDrawable(R.drawable.audio_anim3_s));
                }
                injector.gone(R.id.v_point);
            } else if (data instanceof ToMsg) {//发出去的声音消息
                if (data.isPlaying()) {
                    AnimationDrawable hornAnim = (AnimationDrawable) UIUtil.getResource().getDrawable(R.drawable.horn_list_to);
                    imageView.setBackground(hornAnim);
                    hornAnim.start();
                } else {//设置播放完成的背景
                    Drawable background = imageView.getBackground();
                    if (background instanceof AnimationDrawable) {
                        ((AnimationDrawable) background).stop();
                    }
                    imageView.setBackground(UIUtil.getResource().getDrawable(R.drawable.audio_anim3));
                }
                injector.gone(R.id.v_point);
            }
        } else if (msg.isContentTypeFile()) {//文件消息   file_layout展示
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.rich_link_view);
            injector.gone(R.id.decrypt_layout);
            injector.visible(R.id.file_layout);
            final TextView tv_filename = (TextView) injector.findViewById(R.id.tv_filename);
            // File names get half the screen width, for example 540 px on a 1080 px screen. This
            // is narrower than the 0.7 used for text.
            tv_filename.setMaxWidth((int) (UIUtil.screenWidth * 0.5));
            tv_filename.setText(msg.attachname);
            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });
        } else if (msg.isContentTypeImage()) {//图片消息   image_layout展示
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.rich_link_view);
            injector.gone(R.id.decrypt_layout);
            injector.visible(R.id.image_layout);
            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });
            // image_layout is itself the ImageView. With no local path it shows a generic file
            // icon and, unlike the map and video branches, starts no download.
            ImageView imageView = (ImageView) injector.findViewById(R.id.image_layout);
            if (TextUtils.isEmpty(msg.m_strAttachLocal)) {
                imageView.setImageResource(R.drawable.icon_file);
            } else {
                // Loads the local file through the Glide wrapper, with icon_loading as both the
                // placeholder and the error image.
                ToolGlide.loadImg(msg.m_strAttachLocal, R.drawable.icon_loading, R.drawable.icon_loading, imageView);
            }
        } else if (msg.isContentTypeMap()) {//地图消息   location_layout展示
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.rich_link_view);
            injector.gone(R.id.decrypt_layout);
            injector.visible(R.id.location_layout);
            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });
            ImageView imageView = (ImageView) injector.findViewById(R.id.iv_image);
            // Without a local file, the download state drives the thumbnail: 0 means not started,
            // 1 means in progress, 2 means failed. The state is set to 1 before downLoad is
            // called, so a rebind during the download only shows the loading icon and does not
            // queue a second download. Any other state value leaves the image view unchanged.
            if (TextUtils.isEmpty(msg.m_strAttachLocal)) {
                if (data.getDownloadState() == 0) {
                    ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, imageView);
                    data.setDownloadState(1);
                    FileLoader.getInstance().downLoad(data);
                } else if (data.getDownloadState() == 1) {
                    ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, imageView);
                } else if (data.getDownloadState() == 2) {
                    ToolGlide.loadImg("", R.drawable.icon_error, R.drawable.icon_error, imageView);
                }
            } else {
                ToolGlide.loadImg(msg.m_strAttachLocal, R.drawable.icon_loading, R.drawable.icon_loading, imageView);
            }
            // The address text is set whether or not the map image is available.
            injector.text(R.id.tv_address, msg.m_strAddress);
        } else if (msg.isContentTypeURL()) {//链接消息   rich_link_view展示
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.video_layout);
            injector.gone(R.id.red_packet_layout);

            injector.text(R.id.text_layout,msg.content);
            injector.gone(R.id.decrypt_layout);
            injector.gone(R.id.text_layout);
            // The link preview replaces the plain text view for URL messages.
            injector.visible(R.id.rich_link_view);
            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });
            RichLinkView richLinkView = (RichLinkView) injector.findViewById(R.id.rich_link_view);
            final String url = data.getMsg().content;
            richLinkView.setLink(url.startsWith("http://") || data.getMsg().content.startsWith("https://") ? url : "http://" + url, new ViewListener() {
                // Both preview callbacks are empty, so success or failure of the preview fetch
                // changes nothing else in the row.
                @Override
                public void onSuccess(boolean status) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });
        } else if (msg.isContentTypeVideo()) {//视频消息   video_layout展示
            injector.gone(R.id.text_layout);
            injector.gone(R.id.audio_layout);
            injector.gone(R.id.file_layout);
            injector.gone(R.id.image_layout);
            injector.gone(R.id.location_layout);
            injector.gone(R.id.red_packet_layout);
            injector.gone(R.id.rich_link_view);
            injector.gone(R.id.decrypt_layout);
            injector.visible(R.id.video_layout);
            injector.clicked(R.id.view_group, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    client.onMsgItemClick(data);
                }
            });
            injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!msg.isEncryptMode() && !msg.isAutoDelMode()) {
                        client.onMsgItemLongClick(data,view);
                    }
                    return true;
                }
            });
            ImageView imageView = (ImageView) injector.findViewById(R.id.iv_video_cover);
            // Without a local file, the play button is hidden and the cover follows the same 0/1/2
            // download-state rules as the map branch.
            if (TextUtils.isEmpty(msg.m_strAttachLocal)) {
                injector.gone(R.id.v_play);
                if (data.getDownloadState() == 0) {
                    ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, imageView);
                    data.setDownloadState(1);
                    FileLoader.getInstance().downLoad(data);
                } else if (data.getDownloadState() == 1) {
                    ToolGlide.loadImg("", R.drawable.icon_loading, R.drawable.icon_loading, imageView);
                } else if (data.getDownloadState() == 2) {
                    ToolGlide.loadImg("", R.drawable.icon_error, R.drawable.icon_error, imageView);
                }
            } else {
                // With a local file, the play button is shown and the thumbnail is looked up by
                // msgid before any file is decoded.
                injector.visible(R.id.v_play);
                Bitmap bitmap = mThumbCache.get(msg.msgid);
                if (bitmap == null) {
                    bitmap = ToolPath.createVideoThumbnail(msg.m_strAttachLocal);
                    // A null thumbnail is not cached, so a later bind tries createVideoThumbnail
                    // again. Passing null to setImageBitmap here clears any image left from a
                    // recycled row.
                    if (bitmap != null) {
                        mThumbCache.put(msg.msgid, bitmap);
                    }
                }
                imageView.setImageBitmap(bitmap);
            }
        } else if (msg.isContentTypeExMsg()) {//扩展消息：红包、文件传输通知
            // extype is matched ignoring case, so "hb_send" also selects the red-packet layout.
            if ("HB_Send".equalsIgnoreCase(msg.extype)) {//红包(普通) red_packet_layout展示
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.rich_link_view);
                injector.gone(R.id.decrypt_layout);
                injector.visible(R.id.red_packet_layout);
                // The red-packet click is bound to red_packet_layout rather than view_group.
                injector.clicked(R.id.red_packet_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        client.onMsgItemClick(data);
                    }
                });
                // The long press is consumed so no menu opens, but it triggers no callback.
                injector.longClicked(R.id.red_packet_layout, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        return true;
                    }
                });
                LinearLayout ll_top = (LinearLayout) injector.findViewById(R.id.ll_top);
                ImageView iv_red_packet = (ImageView) injector.findViewById(R.id.iv_red_packet);
                // Only m_clicked == 1 selects the opened ("_s") background and icon. Every other
                // value shows the unopened style.
                if (msg.m_clicked == 1) {//已点
                    ll_top.setBackgroundResource(R.drawable.bg_red_packet_top_s);
                    iv_red_packet.setImageResource(R.drawable.red_packet_fight_s);
                } else {
                    ll_top.setBackgroundResource(R.drawable.bg_red_packet_top);
                    iv_red_packet.setImageResource(R.drawable.red_packet_fight);
                }
                // The tip text is whatever HBUtil.getSubject returns for the message content and
                // the red_packet_subject string resource.
                injector.text(R.id.tv_tip, HBUtil.getSubject(msg.content, R.string.red_packet_subject));
            } else if ("TrFile".equalsIgnoreCase(msg.extype)) {//文件传输通知 decrypt_layout展示
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.rich_link_view);
                injector.visible(R.id.decrypt_layout);
                injector.gone(R.id.red_packet_layout);
                // Removes any click listener left on view_group from an earlier bind of this row.
                // No long-click listener is set here.
                injector.clicked(R.id.view_group, null);
                // exname is compared with exact case. Both notices are built from attachname: a
                // cancel reads as the other side cancelling receipt of the file, and any other
                // exname reads as the file received successfully.
                if ("CancelRecFile".equals(msg.exname)) {//取消接收文件
                    injector.text(R.id.decrypt_layout, "对方取消" + msg.attachname + "的接收");
                } else {
                    // Only the success notice sets the gray text color. The cancel notice keeps
                    // whatever color the view already had.
                    injector.textColor(R.id.decrypt_layout, ContextCompat.getColor(UIUtil.getContext(), R.color.gray));
                    injector.text(R.id.decrypt_layout, "对方已成功接收" + msg.attachname);
                }
            } else {
                // Any other ex type hides every content layout, so the row shows only the header
                // from commonInject.
                injector.gone(R.id.text_layout);
                injector.gone(R.id.audio_layout);
                injector.gone(R.id.file_layout);
                injector.gone(R.id.image_layout);
                injector.gone(R.id.location_layout);
                injector.gone(R.id.video_layout);
                injector.gone(R.id.rich_link_view);
                injector.gone(R.id.decrypt_layout);
                injector.gone(R.id.red_packet_layout);
                // The click listener is cleared. The long-click listener below forwards to
                // onMsgItemLongClick without the encrypt and auto-delete checks used by the other
                // branches.
                injector.clicked(R.id.view_group, null);
                injector.longClicked(R.id.view_group, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        client.onMsgItemLongClick(data, view);
                        return true;
                    }
                });
            }
        }
    }
}
