/*
 * Signs a new user up, opens the main screen, switches to the chat tab and checks that its topic
 * list shows no topics. The list is found by walking the window's view tree for a RecyclerView
 * whose adapter class name starts with the topic-list fragment's name. The test waits until that
 * list exists and the app's pending calls are answered before asserting.
 */
package uk.mercariapp.mercari;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chat list: the Chat tab shows the signed-in user's buying topics, loaded from chat/topics
 * through TopicTabsFragment, TopicListFragment, TopicListPresenter and TopicListApi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatJobsTest extends AppTest {

    private static final String APP = "com.rensafen.mercari.";

    /**
     * Depth-first search that returns the first match in child order, or null if no view matches;
     * the prefix test also accepts nested or anonymous adapter classes of that fragment.
     */
    private static RecyclerView findTopicList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getClass().getName().startsWith(APP + "chat.TopicListFragment")) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final RecyclerView found = findTopicList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chatTabListsTheUsersTopics() throws Exception {
        final Activity start = StartApp.signUpChoice();
        StartApp.signUp(server, start, "Dan", "dan@example.com", "07700900007", "gender", "male");

        final Activity top = StartApp.startActivity(StartApp.screen("activity.TopActivity"));
        StartApp.until("main screen loaded", StartApp::callsAnswered);
        // Switches tabs through TopActivity's public selectTabAndRefresh(String), found by
        // reflection; the call throws if no such method exists.
        top.getClass().getMethod("selectTabAndRefresh", String.class).invoke(top, "menu_chat");
        // Both conditions are needed so the item count is read only after the tab's calls are
        // answered.
        StartApp.until("chat tab loaded", () -> findTopicList(top.getWindow().getDecorView()) != null
                && StartApp.callsAnswered());

        final RecyclerView list = findTopicList(top.getWindow().getDecorView());
        assertNotNull("the chat tab shows a topic list", list);
        // A new user has no conversations yet.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
