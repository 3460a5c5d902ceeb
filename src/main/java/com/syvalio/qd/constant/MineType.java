/*
 * Integer file-kind codes, plus a helper that shows the matching icon in an ImageView.
 */
package com.syvalio.qd.constant;

import android.widget.ImageView;

import com.syvalio.qd.R;

public class MineType {
    public final static int ALL = 0;
    public final static int PICTURE = 1;
    public final static int MEDIA = 2;
    public final static int WORD = 3;
    public final static int FILE = 4;

    /**
     * PICTURE, MEDIA and WORD each get their own icon; any other code, including ALL and FILE,
     * gets the unknown-file icon.
     */
    public static void setCover(int mine,ImageView view){
        if(mine==PICTURE){
            view.setImageResource(R.drawable.ic_picture);
        }else if(mine==MEDIA){
            view.setImageResource(R.drawable.ic_videossss);
        }else if(mine==WORD){
            view.setImageResource(R.drawable.ic_word);
        }else{
            view.setImageResource(R.drawable.ic_unknown_file);
        }
    }
}
