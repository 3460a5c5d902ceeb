/*
 * Applies the encryption and auto-delete bits of an IMMsg's msgflag by changing the message in
 * place. The encryption setting and key for the conversation come from ConfigManager, keyed by
 * talkid for msgtype 7 and by sender otherwise. A sign derived from that key and the msgid is
 * compared with the message's ensign, and content is decrypted only on a match. Each method
 * returns true only when that check passed.
 */
package com.garrevo.base;

import android.text.TextUtils;

import com.garrevo.core.IMMsg;
import com.garrevo.util.EncryptUtil;

public class MsgHelper {

    /**
     * Decryption runs only when MSGFLAG_JM_EXT is set and the message is not already in encrypt
     * mode. The auto-delete bit is applied either way.
     */
    public static final boolean execMsgFlag(IMMsg mMsg){
        boolean flag=false;
        if ((mMsg.msgflag & MsgFlag.MSGFLAG_JM_EXT) == MsgFlag.MSGFLAG_JM_EXT && !mMsg.isEncryptMode()) {
            mMsg.mMsgEncrypt = true;
            boolean issecret=false;
            String encryptPriKey="";
            // Type 7 messages take their encryption setting from the conversation ID instead of
            // the sender.
            if(mMsg.msgtype==7){
                 issecret= ConfigManager.getInstance().isUserEncrypt(mMsg.talkid);
                encryptPriKey = ConfigManager.getInstance().getUserEncryptPwd(mMsg.talkid);
            }else{
                issecret= ConfigManager.getInstance().isUserEncrypt(mMsg.sender);
                encryptPriKey = ConfigManager.getInstance().getUserEncryptPwd(mMsg.sender);
            }
            if (issecret) {// 需要解密的会话
                // signItem both verifies ensign and serves as the key for decryptContent.
                String signItem = EncryptUtil.getEncryptKey(encryptPriKey, mMsg.msgid);
                // 验签，校验失败，提示解密失败
                if (signItem.equals(mMsg.ensign)) {
                    // Empty content skips decryption but still counts as validated when the sign
                    // matches.
                    if (!TextUtils.isEmpty(mMsg.content)) {
                        mMsg.content = EncryptUtil.decryptContent(mMsg.content, signItem);
                    }
                    mMsg.mEnSignValidated = true;
                    flag=true;
                } else {
                    mMsg.mEnSignValidated = false;
                }
            } else {
                mMsg.mEnSignValidated = false;
            }
        }
        if ((mMsg.msgflag & MsgFlag.MSGFLAG_AUTODEL) == MsgFlag.MSGFLAG_AUTODEL) {
            mMsg.mMsgAutoDel = true;
        }
        return flag;
    }


    /**
     * Marks a flagged message as encrypted and unvalidated without any key lookup or decryption;
     * it always returns false.
     */
    public static final boolean execMsgFlag1(IMMsg mMsg){
        boolean flag=false;
        if ((mMsg.msgflag & MsgFlag.MSGFLAG_JM_EXT) == MsgFlag.MSGFLAG_JM_EXT && !mMsg.isEncryptMode()) {
            mMsg.mMsgEncrypt = true;
            mMsg.mEnSignValidated = false;
        }
        if ((mMsg.msgflag & MsgFlag.MSGFLAG_AUTODEL) == MsgFlag.MSGFLAG_AUTODEL) {
            mMsg.mMsgAutoDel = true;
        }
        return flag;
    }



    /**
     * Skips the flag tests: it always marks the message encrypted, always attempts verification
     * and never sets mMsgAutoDel.
     */
    public static final boolean execMsgFlag2(IMMsg mMsg){
        boolean flag=false;
        mMsg.mMsgEncrypt = true;
        boolean issecret=false;
        String encryptPriKey="";
        if(mMsg.msgtype==7){
            issecret= ConfigManager.getInstance().isUserEncrypt(mMsg.talkid);
            encryptPriKey = ConfigManager.getInstance().getUserEncryptPwd(mMsg.talkid);
        }else{
            issecret= ConfigManager.getInstance().isUserEncrypt(mMsg.sender);
            encryptPriKey = ConfigManager.getInstance().getUserEncryptPwd(mMsg.sender);
        }
        if (issecret) {// 需要解密的会话
            String signItem = EncryptUtil.getEncryptKey(encryptPriKey, mMsg.msgid);
            // 验签，校验失败，提示解密失败
            if (signItem.equals(mMsg.ensign)) {
                if (!TextUtils.isEmpty(mMsg.content)) {
                    mMsg.content = EncryptUtil.decryptContent(mMsg.content, signItem);
                }
                mMsg.mEnSignValidated = true;
                flag=true;
            } else {
                mMsg.mEnSignValidated = false;
            }
        } else {
            mMsg.mEnSignValidated = false;
        }

        return flag;
    }


}
