/*
 * Runs ArticleListRequest synchronously through run() against the server that ContentServerRule
 * starts, and records what the callback answered in an Answer. The tests check paging at 20
 * articles a page. They check which cache policy falls back on a saved answer once the server is
 * stopped. They also check what comes back offline when nothing has been saved.
 */
package com.altatro.ting.io.request;

import android.content.Context;
import android.net.ConnectivityManager;

import com.altatro.common.callback.RequestCallback;
import com.altatro.ting.ContentServerRule;
import com.altatro.ting.io.model.TingArticleModel;
import com.squareup.okhttp.Request;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseRequestTest {
    @Rule
    public ContentServerRule content = new ContentServerRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /** What a request answered: its articles, or "failed". */
    static class Answer implements RequestCallback<TingArticleModel[]> {
        /**
         * "none" stays until a callback fires, so it tells a request that never answered apart
         * from a success or "failed".
         */
        Object value = "none";

        @Override
        public void onSuccess(TingArticleModel[] result) {
            value = result;
        }

        @Override
        public void onFailure(Request request, IOException e) {
            value = "failed";
        }
    }

    /**
     * run() is called directly, so the answer is read as soon as it returns; the channel and the
     * page size of 20 are fixed.
     */
    private Object page(int policy, int page) {
        Answer answer = new Answer();
        new ArticleListRequest(app, policy, "ch-news", page, 20, answer).run();
        return answer.value;
    }

    @Test
    public void channelArticlesComeInPages() {
        TingArticleModel[] first = (TingArticleModel[]) page(2, 0);
        TingArticleModel[] second = (TingArticleModel[]) page(2, 1);
        // Pages of 20 and 3 mean the channel holds 23 articles; list items come without their
        // sentences.
        assertEquals(20, first.length);
        assertEquals(3, second.length);
        assertEquals("ch-news", second[2].parent_uuid);
        assertNull(second[0].sentences);
    }

    @Test
    public void withoutTheServerOnlyTheDefaultPolicyFallsBackOnTheSavedAnswer() {
        // The first call, made while the server is up, saves page 0. After the stop, only
        // NETWORK_ELSE_CACHE for that same page gets it back, while NETWORK_ONLY and the
        // never-saved page 1 fail.
        TingArticleModel[] saved = (TingArticleModel[]) page(BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, 0);
        content.server.stop();
        assertEquals(saved[0].uuid, ((TingArticleModel[]) page(BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, 0))[0].uuid);
        assertEquals("failed", page(BaseRequest.CACHE_POLICY_NETWORK_ONLY, 0));
        assertEquals("failed", page(BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, 1));
    }

    @Test
    public void offlineWithNothingSavedTheAnswerIsEmpty() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network and nothing saved, the callback gets null rather than "failed".
        assertNull(page(BaseRequest.CACHE_POLICY_NETWORK_ELSE_CACHE, 0));
    }
}
