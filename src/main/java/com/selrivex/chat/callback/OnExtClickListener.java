package com.selrivex.chat.callback;

/**
 * 底部扩展栏各项的点击，在主线程回调
 */
public interface OnExtClickListener {
    void onExtAlbumClick();       //相册

    void onExtCameraClick();      //拍照

    void onExtFileClick();        //文件

    void onExtVideoClick();       //视频

    void onExtLocationClick();    //位置

    void onExtRedPacketClick();   //红包

    void onVideoConversionClick(); //音视频通话

    void onCollectClick();        //收藏

    void onCardClick();           //名片

    void onTransClick();          //转账
}
