/*
 * Static helpers that convert between IM data and display text. They pack and unpack location
 * content and sort contacts by last time. They also summarise a message for display and build
 * outgoing control messages stamped with the current user's identity from IMClient.
 */
package com.syvalio.qd.im.util;

import com.garrevo.core.IMMsg;
import com.garrevo.util.CommonUtil;
import com.syvalio.qd.R;
import com.syvalio.qd.im.IMClient;
import com.syvalio.qd.im.entity.IMLocation;
import com.syvalio.qd.im.model.EntContact;
import com.selrivex.devkit.tool.ToolDateTime;
import com.selrivex.devkit.tool.ToolNumber;
import com.selrivex.devkit.util.KeyValueUtil;
import com.selrivex.devkit.util.UIUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ConvertUtil {
    public static IMLocation getIMLocation(String content) {
        IMLocation location = new IMLocation();
        Map<String, String> map = KeyValueUtil.split(content);

        location.lat = ToolNumber.toDouble(map.get("LAT"));
        location.lng = ToolNumber.toDouble(map.get("LNG"));
        location.addr = map.get("Addr");

        return location;
    }

    /**
     * Example: lat 1.5, lng 2.5, addr "X" gives "LAT=1.5;LNG=2.5;Addr=X", the format getIMLocation
     * reads back.
     */
    public static String wrapLocationContent(double lat, double lng, String addr) {
        return "LAT=" + lat +
                ";LNG=" + lng +
                ";Addr=" + addr;
    }

    /**
     * Sorts in place, newest first. Example: contacts last active at 10:00 and 09:00 end up in
     * that order, and equal times keep their relative order because Collections.sort is stable.
     */
    public static void sortByTime(List<EntContact> list) {
        Collections.sort(list, new Comparator<EntContact>() {
            @Override
            public int compare(EntContact lhs, EntContact rhs) {
                Date d1 = ToolDateTime.parseDate(lhs.getLastTime());
                Date d2 = ToolDateTime.parseDate(rhs.getLastTime());

                //降序
                if (d1.getTime() > d2.getTime()) {
                    return -1;
                } else if (d1.getTime() == d2.getTime()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Returns the raw content for text and URL messages and a localized placeholder for media and
     * location messages.
     */
    public static String getContentFromFileType(IMMsg msg) {
        if (msg.isContentTypeText()) {
            return msg.content;
        } else if (msg.isContentTypeImage()) {
            return UIUtil.getString(R.string.msg_type_image);
        } else if (msg.isContentTypeVoice()) {
            return UIUtil.getString(R.string.msg_type_mic);
        } else if (msg.isContentTypeFile()) {
            return UIUtil.getString(R.string.msg_type_file);
        } else if (msg.isContentTypeVideo()) {
            return UIUtil.getString(R.string.msg_type_video);
        } else if (msg.isContentTypeMap()) {
            return UIUtil.getString(R.string.msg_type_location);
        } else if (msg.isContentTypeURL()) {
            return msg.content;
        } else if (msg.isContentTypeExMsg()) {
            // Only the HB_Send extype, matched case-insensitively, gets a label. Any other
            // extended message falls through to the unknown text.
            if ("HB_Send".equalsIgnoreCase(msg.extype)) {
                return UIUtil.getString(R.string.msg_type_red_packet);
            }
        }

        return UIUtil.getString(R.string.msg_type_unknow);
    }

    public static IMMsg getAddFriendIMMsg(String receiver, String receiverName) {
        // Add, agree and refuse requests differ only in extype: CHF_Add, CHF_OK or CHF_False. Each
        // carries the current user's login name, display name and picture, with a send time from
        // CommonUtil.GetZeroZoneTime.
        IMMsg tmpMsg = IMMsg.createMsg(0, "exmsg", receiver, receiverName);
        tmpMsg.sender = IMClient.getInstance().getUserLoginName();
        tmpMsg.sendername = IMClient.getInstance().getUserName();
        tmpMsg.pic = IMClient.getInstance().getUserPic();

        tmpMsg.extype = "CHF_Add";
        tmpMsg.senddate = CommonUtil.GetZeroZoneTime();

        return tmpMsg;
    }

    public static IMMsg getAgreeAddFriendIMMsg(String receiver, String receiverName) {
        IMMsg tmpMsg = IMMsg.createMsg(0, "exmsg", receiver, receiverName);
        tmpMsg.sender = IMClient.getInstance().getUserLoginName();
        tmpMsg.sendername = IMClient.getInstance().getUserName();
        tmpMsg.pic = IMClient.getInstance().getUserPic();

        tmpMsg.extype = "CHF_OK";
        tmpMsg.senddate = CommonUtil.GetZeroZoneTime();

        return tmpMsg;
    }

    public static IMMsg convertAgreeAddFriendIMMsg(IMMsg msg) {
        // Builds a copy for local display with no receiver passed to createMsg. It keeps the id,
        // sender, receivers and date but replaces the content with the localized agree text.
        // extype is not copied.
        IMMsg tmpMsg = IMMsg.createMsg(0, msg.content_type, null, null);
        tmpMsg.msgid = msg.msgid;
        tmpMsg.sender = msg.sender;
        tmpMsg.sendername = msg.sendername;
        tmpMsg.pic = msg.pic;
        tmpMsg.receivers = msg.receivers;
        tmpMsg.content = UIUtil.getString(R.string.agree_add_friend);
        tmpMsg.senddate = msg.senddate;

        tmpMsg.m_strReceiverId = msg.m_strReceiverId;
        tmpMsg.m_strReceiverName = msg.m_strReceiverName;
        return tmpMsg;
    }

    public static IMMsg getRefuseAddFriendIMMsg(String receiver, String receiverName) {
        IMMsg tmpMsg = IMMsg.createMsg(0, "exmsg", receiver, receiverName);
        tmpMsg.sender = IMClient.getInstance().getUserLoginName();
        tmpMsg.sendername = IMClient.getInstance().getUserName();
        tmpMsg.pic = IMClient.getInstance().getUserPic();

        tmpMsg.extype = "CHF_False";
        tmpMsg.senddate = CommonUtil.GetZeroZoneTime();
        return tmpMsg;
    }

    public static IMMsg getIMMsgRead(String msgid, int msgType, int msgFlag) {

        // Built with the plain constructor rather than createMsg, so no receiver is set. The
        // caller supplies the message id, type and flag.
        IMMsg tmpMsg = new IMMsg();
        tmpMsg.msgid = msgid;
        tmpMsg.sender = IMClient.getInstance().getUserLoginName();
        tmpMsg.sendername = IMClient.getInstance().getUserName();
        tmpMsg.pic = IMClient.getInstance().getUserPic();

        tmpMsg.msgflag = msgFlag;
        tmpMsg.msgtype = msgType;

        tmpMsg.senddate = CommonUtil.GetZeroZoneTime();
        return tmpMsg;
    }

    public static IMMsg getIMMsg_ClearChatHistory(String receiver, String receiverName, String clearId) {
        // Uses type 7 and extype CHM, and carries clearId alongside the usual sender fields.
        IMMsg tmpMsg = IMMsg.createMsg(7, "exmsg", receiver, receiverName);
        tmpMsg.sender = IMClient.getInstance().getUserLoginName();
        tmpMsg.sendername = IMClient.getInstance().getUserName();
        tmpMsg.pic = IMClient.getInstance().getUserPic();
        tmpMsg.extype = "CHM";
        tmpMsg.clearId = clearId;
        tmpMsg.senddate = CommonUtil.GetZeroZoneTime();
        return tmpMsg;
    }
}
