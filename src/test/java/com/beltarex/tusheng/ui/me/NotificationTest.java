/*
 * Covers the message list, NotificationActivity, and its detail screen,
 * NotificationDetailActivity. The first test checks the seed user's two messages, opens the
 * red-package message and copies its code. The second rebuilds the detail screen after a recreate
 * to make sure it still holds a single detail that copies. The last test builds
 * LoadingDataProgressLayout directly and gives its error view no image.
 */
package com.beltarex.tusheng.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.beltarex.tusheng.R;
import com.beltarex.tusheng.ui.notification.NotificationActivity;
import com.beltarex.tusheng.ui.notification.NotificationDetailActivity;
import com.beltarex.tusheng.widget.LoadingDataProgressLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends MeScreenTest {

    @Test
    public void redPackageMessageShowsACodeToCopy() throws Exception {
        signInSeedUser();
        NotificationActivity messages = openFromUserCentre(R.id.ll_residual_offer);
        RecyclerView list = listOf(messages.findViewById(R.id.loading_data_layout));
        // The seed user has two messages; row 0 is the red-package message and row 1 the welcome
        // text.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2024-06-01 12:00:00", text(list.getChildAt(0), R.id.tv_time));
        assertEquals("欢迎使用图省，新线路熊猫生态线已上线。", text(list.getChildAt(1), R.id.tv_content));

        list.getChildAt(0).performClick();
        Intent intent = shadowOf(messages).getNextStartedActivity();
        assertEquals(NotificationDetailActivity.class.getName(), intent.getComponent().getClassName());
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
        // The label shows the code after a "红包码：" prefix, while the copy action puts only the bare
        // code on the clipboard.
        assertEquals("红包码：HB20240601", text(detail.getWindow().getDecorView(), R.id.tv_red_package_code));
        assertEquals("您发现的新点“奎星楼街小酒馆”已通过审核，获得一个现金红包。",
                text(detail.getWindow().getDecorView(), R.id.tv_content));

        // The copy is triggered by a long click, not a tap.
        detail.findViewById(R.id.copy).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("HB20240601", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制红包码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatedMessageShowsOneDetailThatStillCopies() throws Exception {
        signInSeedUser();
        NotificationActivity messages = openFromUserCentre(R.id.ll_residual_offer);
        listOf(messages.findViewById(R.id.loading_data_layout)).getChildAt(0).performClick();
        Intent intent = shadowOf(messages).getNextStartedActivity();
        NotificationDetailActivity detail = Robolectric.buildActivity(NotificationDetailActivity.class, intent)
                .setup().recreate().get();
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.container)).getChildCount());
        detail.findViewById(R.id.copy).performLongClick();
        assertEquals("已复制红包码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorViewWithoutAnImageShowsItsMessage() {
        LoadingDataProgressLayout layout = new LoadingDataProgressLayout(app());
        // The image argument is null, and the message row must still become visible.
        layout.showErrorView("因网络错误，获取消息列表失败，请重试", null);
        assertEquals(View.VISIBLE, layout.findViewById(R.id.rl_message).getVisibility());
    }
}
