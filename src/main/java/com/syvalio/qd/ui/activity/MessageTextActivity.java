/*
 * Shows the text passed in the "text" extra, with emoji converted for display, next to a 60-second
 * countdown that closes the screen when it reaches zero or when the root view is tapped.
 */
package com.syvalio.qd.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lqr.emoji.EmojiManager;
import com.lqr.emoji.MoonUtils;
import com.syvalio.qd.R;
import com.syvalio.qd.common.util.RxTimerUtil;
import com.syvalio.qd.ui.base.AppBaseActivity;
import com.selrivex.devkit.util.UIUtil;

public class MessageTextActivity extends AppBaseActivity {

    private static final long COUNT_TIME = 60;

    @BindView(R.id.tv_message)
    TextView m_tvMessage;
    @BindView(R.id.tv_time)
    TextView m_tvTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_message_text;
    }

    @Override
    public void initView() {
        RxTimerUtil.interval(1000, new RxTimerUtil.IRxNext() {
            @Override
            public void doNext(long number) {
                // Tick n shows 60 - n seconds; at n = 60 the text reads 0s and the activity
                // finishes.
                long time = COUNT_TIME - number;
                m_tvTime.setText(String.format("%ss", String.valueOf(time)));
                if (time <= 0) {
                    finish();
                }
            }
        });
        String input = getIntent().getStringExtra("text");
        input = EmojiManager.convertMmoji2Emoji(input);
        MoonUtils.identifyFaceExpression(UIUtil.getContext(), m_tvMessage, input, 0);
    }

    @OnClick(R.id.root)
    void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.root:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the shared interval so the tick callback does not run after the activity is gone.
        RxTimerUtil.cancel();
        super.onDestroy();
    }
}
