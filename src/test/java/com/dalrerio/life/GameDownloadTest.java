/*
 * Tests the game download section opened from the Life tab. That covers the three-page home
 * (recommend, categories, ranking), category detail, search, and the detail screen's APK download
 * and install. home, page and list reach into the pager's fragments and lay out RecyclerViews so
 * their rows exist as child views. hold delays chosen server answers until a latch is released,
 * letting tests make answers arrive late and check that the screen ignores them. aWhile lets a
 * second pass when the check is that nothing changes, and openedGame reads the game handed to the
 * next detail screen. Test data is edited in place through backend.data("life").
 */
package com.dalrerio.life;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.dalrerio.AppTest;
import com.dalrerio.R;
import com.dalrerio.info.GameDownloadInfo;
import com.dalrerio.tabhost.MainTabActivity;
import com.dalrerio.tabhost.lifetab.LifeGameDownload;
import com.dalrerio.tabhost.lifetab.LifeGameDownloadClassificationDetail;
import com.dalrerio.tabhost.lifetab.LifeGameDownloadDetail;
import com.dalrerio.tabhost.lifetab.LifeGameDownloadSearch;
import com.dalrerio.tabhost.lifetab.LifeTab;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import app.util.DateUtils;
import standin.Handler;
import standin.Request;
import standin.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameDownloadTest extends AppTest {

    /** The game download home, opened from the Life tab, with its three pages loaded. */
    private LifeGameDownload home() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button3).performClick();
        ((LifeTab) main.getCurrentActivity()).findViewById(R.id.ll_game_download).performClick();
        final LifeGameDownload home = opened(LifeGameDownload.class);
        // Ready means the ranking page exists and has laid out all six games.
        waitFor("the pages", () -> page(home, 2) != null && list(page(home, 2).getView(), R.id.recyclerview).size() == 6);
        return home;
    }

    private LifeGameDownloadSearch search() throws Exception {
        page(home(), 0).getView().findViewById(R.id.ll_game_search).performClick();
        return opened(LifeGameDownloadSearch.class);
    }

    private static Fragment page(LifeGameDownload home, int index) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment, so pages are found without touching the adapter. The result is null until that
        // page is added.
        return home.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
    }

    /** The game titles a RecyclerView shows, laid out at phone size. */
    private static List<String> list(View root, int id) {
        RecyclerView list = root.findViewById(id);
        // A RecyclerView creates rows only during layout. Measuring 480 by 4000 exactly and laying
        // out at that size leaves room for these short lists, so the child views match the shown
        // items.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_game_title)).getText().toString());
        }
        return titles;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Holds the server's answers to the route's requests that {@code which} picks until the latch is counted down. */
    private CountDownLatch hold(String route, Predicate<Request> which) {
        final CountDownLatch latch = new CountDownLatch(1);
        // The one-element array lets the lambda call the handler that replace returns, which
        // exists only after the lambda is built. After any wait, the request is answered by that
        // handler unchanged. Holds placed on the same route stack, each wrapping the one before.
        final Handler[] own = new Handler[1];
        own[0] = server.replace(route, request -> {
            if (which.test(request)) {
                // The wait is capped at ten seconds and its result is ignored, so a latch that is
                // never counted down only delays the answer.
                latch.await(10, TimeUnit.SECONDS);
            }
            return own[0].handle(request);
        });
        return latch;
    }

    /** Lets a second of the main looper's clock and of real time go by, for answers that should change nothing. */
    private static void aWhile() throws Exception {
        final long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    private GameDownloadInfo openedGame() throws Exception {
        // The intent is only recorded, not started, so the test checks the target class and reads
        // the serialized "gameInfo" extra directly.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LifeGameDownloadDetail.class.getName(), next.getComponent().getClassName());
        return (GameDownloadInfo) next.getSerializableExtra("gameInfo");
    }

    @Test
    public void recommendPageShowsTheHotGamesAndTheListAndMoreGamesMovesToTheRanking() throws Exception {
        LifeGameDownload home = home();
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("推荐", pager.getAdapter().getPageTitle(0));
        final View recommend = page(home, 0).getView();
        waitFor("the hot games", () -> recommend.findViewById(R.id.ll).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("开心消消乐", "三国杀", "大话西游"), Arrays.asList(text(recommend, R.id.tv_game1),
                text(recommend, R.id.tv_game2), text(recommend, R.id.tv_game3)));
        ListView games = recommend.findViewById(R.id.listView);
        waitFor("the game list", () -> games.getAdapter() != null);
        // The adapter reports one more entry than the six games.
        assertEquals(6 + 1, games.getAdapter().getCount());

        // performItemClick with a null view still reaches the item listener; position 2 is the
        // third game.
        games.performItemClick(null, 2, 2);
        assertEquals("大话西游", openedGame().getGameTitle());
        recommend.findViewById(R.id.ll2).performClick();
        assertEquals("三国杀", openedGame().getGameTitle());
        View slide = ((ViewGroup) recommend.findViewById(R.id.slider_main)).getChildAt(0);
        slide.performClick();
        GameDownloadInfo slideGame = openedGame();
        // Either slide's game is accepted, because the slider may already have moved on by the
        // time of the click.
        assertTrue(slideGame.getGameTitle().equals("九阴真经") || slideGame.getGameTitle().equals("大话西游"));

        recommend.findViewById(R.id.tv_more_games).performClick();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aSlideOpensItsOwnGameOnlyOnceTheGameListIsIn() throws Exception {
        // the server lists 大话西游 before 九阴真经, and its game list comes late
        JSONArray games = backend.data("life").getJSONArray("games");
        // remove(0) returns the first game and put appends it, so the game listed first moves to
        // the end.
        games.put(games.remove(0));
        // Every request to the main route is held, so the slides show before the game list
        // arrives.
        CountDownLatch list = hold("/index.php?c=Index&a=main", request -> true);
        try {
            View recommend = page(home(), 0).getView();
            List<BaseSliderView> slides = ReflectionHelpers.getField(recommend.findViewById(R.id.slider_main), "sliders");
            assertEquals(2, slides.size());
            for (BaseSliderView slide : slides) {
                slide.getView().performClick();
            }
            // Slide clicks made before the game list arrives start nothing.
            assertNull(shadowOf(app).getNextStartedActivity());
            list.countDown();
            ListView rows = recommend.findViewById(R.id.listView);
            waitFor("the game list", () -> rows.getAdapter() != null);
            for (BaseSliderView slide : slides) {
                slide.getView().performClick();
                // Each slide carries its game title in the "extra" bundle entry, so every slide
                // must open its own game whatever the list order.
                assertEquals(slide.getBundle().getString("extra"), openedGame().getGameTitle());
            }
        } finally {
            // Releasing in finally keeps a failed assertion from leaving the server thread blocked
            // on the latch.
            list.countDown();
        }
    }

    @Test
    public void listsThatFailToLoadStopLoadingAndAskToTryAgain() throws Exception {
        // The main route answers null and the items route answers 500. Pages 0 and 2 must both
        // drop their loading indicator, and a retry toast is shown.
        server.replace("/index.php?c=Index&a=main", request -> null);
        server.replace("/index.php?c=Index&a=items", request -> Response.json(500, new JSONObject().put("message", "服务器错误")));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.radio_button3).performClick();
        ((LifeTab) main.getCurrentActivity()).findViewById(R.id.ll_game_download).performClick();
        final LifeGameDownload home = opened(LifeGameDownload.class);
        waitFor("the pages", () -> page(home, 2) != null);
        for (final int index : new int[]{0, 2}) {
            waitFor("page " + index + " to stop loading", () ->
                    page(home, index).getView().findViewById(R.id.avloadingIndicatorView).getVisibility() == View.GONE);
        }
        assertEquals("请重试", toast());
    }

    @Test
    public void turningThePhoneWhileTheListsLoadKeepsOneGameDownloadHome() throws Exception {
        CountDownLatch main = hold("/index.php?c=Index&a=main", request -> true);
        CountDownLatch items = hold("/index.php?c=Index&a=items", request -> true);
        CountDownLatch categories = hold("/index.php?c=Index&a=category", request -> true);
        MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        tabs.findViewById(R.id.radio_button3).performClick();
        ((LifeTab) tabs.getCurrentActivity()).findViewById(R.id.ll_game_download).performClick();
        // The detail intent recorded by the tap is used to build the activity, so the controller
        // can recreate it.
        ActivityController<LifeGameDownload> home = Robolectric.buildActivity(LifeGameDownload.class,
                shadowOf(app).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity as a configuration change would. All three
        // answers are still held, so each one arrives after the pages that asked for it are gone.
        home.recreate();
        // the answers to the pages of before the turn come to pages no longer shown
        main.countDown();
        items.countDown();
        categories.countDown();
        waitFor("the pages", () -> page(home.get(), 2) != null && list(page(home.get(), 2).getView(), R.id.recyclerview).size() == 6);
        aWhile();
        // A single child in the container shows that the late answers did not add a second home.
        assertEquals(1, ((ViewGroup) home.get().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void theRankingListsEveryGameByDownloads() throws Exception {
        LifeGameDownload home = home();
        View ranking = page(home, 2).getView();
        assertEquals(Arrays.asList("开心消消乐", "三国杀", "大话西游", "欢乐斗地主", "九阴真经", "梦三国"),
                list(ranking, R.id.recyclerview));
        ((RecyclerView) ranking.findViewById(R.id.recyclerview)).getChildAt(3).performClick();
        assertEquals("欢乐斗地主", openedGame().getGameTitle());
        ranking.findViewById(R.id.ll_search).performClick();
        assertEquals(LifeGameDownloadSearch.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCategoryListsItsGamesHotOrNew() throws Exception {
        LifeGameDownload home = home();
        final ListView categories = page(home, 1).getView().findViewById(R.id.lv_classification);
        waitFor("the categories", () -> categories.getAdapter() != null);
        assertEquals(4, categories.getAdapter().getCount());
        assertEquals("棋牌卡牌", categories.getAdapter().getItem(2));
        categories.performItemClick(null, 2, 2);
        final LifeGameDownloadClassificationDetail detail = opened(LifeGameDownloadClassificationDetail.class);
        // The third category, at position 2, is passed on with id 3.
        assertEquals(3, detail.getIntent().getIntExtra("id", 0));
        assertEquals("棋牌卡牌", text(detail.getWindow().getDecorView(), R.id.tv_item_title));
        final View root = detail.getWindow().getDecorView();
        waitFor("the category's games", () -> list(root, R.id.recyclerview).size() == 2);
        assertEquals(Arrays.asList("三国杀", "欢乐斗地主"), list(root, R.id.recyclerview));
        detail.findViewById(R.id.btn_new_game).performClick();
        // The new order is the reverse of the hot order for these two games, and tapping hot
        // restores it.
        assertEquals(Arrays.asList("欢乐斗地主", "三国杀"), list(root, R.id.recyclerview));
        detail.findViewById(R.id.btn_hot_game).performClick();
        assertEquals(Arrays.asList("三国杀", "欢乐斗地主"), list(root, R.id.recyclerview));
    }

    @Test
    public void searchShowsTheGamesWhoseTitleHoldsTheKey() throws Exception {
        LifeGameDownloadSearch search = search();
        final View root = search.getWindow().getDecorView();
        EditText key = search.findViewById(R.id.et_search_game);
        key.setText("三");
        waitFor("the results", () -> list(root, R.id.recyclerview).size() == 2);
        assertEquals(Arrays.asList("三国杀", "梦三国"), list(root, R.id.recyclerview));
        key.setText("仙剑");
        // An empty result has no rows to wait for, so the test waits for the request carrying that
        // key and an empty adapter.
        waitFor("no results", () -> server.requests().toString().contains("key=仙剑")
                && ((RecyclerView) search.findViewById(R.id.recyclerview)).getAdapter().getItemCount() == 0);
    }

    @Test
    public void aLateAnswerForAnOlderKeyLeavesTheShownResultsAlone() throws Exception {
        LifeGameDownloadSearch search = search();
        final View root = search.getWindow().getDecorView();
        EditText key = search.findViewById(R.id.et_search_game);
        // These two holds stack on the items route and delay only the "三" and "梦" searches; other
        // keys are answered at once.
        CountDownLatch three = hold("/index.php?c=Index&a=items", request -> "三".equals(request.query.get("key")));
        CountDownLatch dream = hold("/index.php?c=Index&a=items", request -> "梦".equals(request.query.get("key")));
        try {
            key.setText("三");
            key.setText("三国杀");
            waitFor("the results", () -> list(root, R.id.recyclerview).size() == 1);
            // The answer for "三" is released only after "三国杀" is shown, and the one-row result
            // must survive it.
            three.countDown();
            aWhile();
            assertEquals(Arrays.asList("三国杀"), list(root, R.id.recyclerview));

            // Typing "梦" leaves the old row showing until an answer comes, and tapping it still
            // opens that game.
            key.setText("梦");
            ((RecyclerView) search.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
            assertEquals("三国杀", openedGame().getGameTitle());
            // After the box is cleared, the late "梦" answer must not refill the list.
            key.setText("");
            dream.countDown();
            aWhile();
            assertEquals(0, ((RecyclerView) search.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        } finally {
            three.countDown();
            dream.countDown();
        }
    }

    @Test
    public void theDetailDownloadsTheApkCountsItAndInstallsIt() throws Exception {
        LifeGameDownload home = home();
        ((RecyclerView) page(home, 2).getView().findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        final LifeGameDownloadDetail detail = Robolectric.buildActivity(LifeGameDownloadDetail.class, open).setup().get();
        View root = detail.getWindow().getDecorView();
        assertEquals("三国杀", text(root, R.id.tv_game_title));
        assertEquals("棋牌卡牌", text(root, R.id.tv_game_type));
        // The size label rounds the APK's 104858 bytes to megabytes: 104858 / 1048576 gives 0.1.
        assertEquals("0.1M", text(root, R.id.tv_game_size));
        assertEquals("5600次下载", text(root, R.id.tv_game_download_times));
        assertEquals("3.0.2", text(root, R.id.tv_game_version));
        // The expected update time comes from DateUtils itself, so it follows the same format and
        // zone as the screen.
        assertEquals(DateUtils.getDateTimeFormat(1701000000)[0], text(root, R.id.tv_game_update_time));

        RecyclerView shots = detail.findViewById(R.id.recyclerview);
        // measure(0, 0) passes UNSPECIFIED on both axes, and the layout that follows creates the
        // screenshot rows so one can be clicked.
        shots.measure(0, 0);
        shots.layout(0, 0, 1000, 400);
        assertEquals(3, shots.getAdapter().getItemCount());
        shots.getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // The image viewer opens at the clicked screenshot, index 1.
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.vp_img_scan)).getCurrentItem());
        viewer.dismiss();

        // The download needs the private apkUrl field; the last test covers tapping before it is
        // set.
        waitFor("the apk address", () -> ReflectionHelpers.getField(detail, "apkUrl") != null);
        detail.findViewById(R.id.progressBar2).performClick();
        final TextView label = detail.findViewById(R.id.tv_download);
        waitFor("the download", () -> label.getText().toString().equals("安装"));

        File apk = new File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DOWNLOADS), "三国杀.apk");
        byte[] served;
        // The served bytes are fetched from the same address so the saved file can be compared
        // with them byte for byte.
        try (InputStream in = new URL("https://market.shopsite.example/game/apk/3.apk").openStream()) {
            served = in.readAllBytes();
        }
        assertEquals(104858, served.length);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // A finished download raises the game's count on the backend from 5600 to 5601.
        waitFor("the count", () -> game(3).getInt("download") == 5601);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apk.getPath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(100, ((android.widget.ProgressBar) detail.findViewById(R.id.progressBar2)).getProgress());
    }

    @Test
    public void withoutTheApkAddressTheDownloadAsksToTryAgain() throws Exception {
        // With the APK address request failing, tapping download gives the retry toast, keeps the
        // label unchanged and starts no activity.
        server.replace("/index.php/welcome/readapk", request -> Response.json(500, new JSONObject().put("message", "服务器错误")));
        LifeGameDownload home = home();
        ((RecyclerView) page(home, 2).getView().findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        final LifeGameDownloadDetail detail = Robolectric.buildActivity(LifeGameDownloadDetail.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The test waits for the request and then a second, so the failed answer has been handled
        // before the tap.
        waitFor("the apk address answer", () -> server.requests().toString().contains("readapk"));
        aWhile();
        detail.findViewById(R.id.progressBar2).performClick();
        assertEquals("请重试", toast());
        aWhile();
        assertEquals("下载", ((TextView) detail.findViewById(R.id.tv_download)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * Scans the backend's game list for a matching id and returns that record, or null if none has
     * it.
     */
    private JSONObject game(int id) throws Exception {
        JSONArray games = backend.data("life").getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("id") == id) {
                return games.getJSONObject(i);
            }
        }
        return null;
    }
}
