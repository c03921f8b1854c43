/*
 * Checks the helpers that the heartbeat relies on: SPUtils defaults and file naming, the config
 * and header getters of Utils, MediaPlayerUtil's sound queue and volume, and DialogUtil's confirm
 * dialogs. Sounds are recorded through Host.listen, and the main looper is idled by hand so that
 * queued sounds finish.
 */
package com.bravirel.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Looper;

import com.bravirel.uniplugin.utils.DialogUtil;
import com.bravirel.uniplugin.utils.MediaPlayerUtil;
import com.bravirel.uniplugin.utils.SPUtils;
import com.bravirel.uniplugin.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final List<String> sounds = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        // Clears settings left by earlier tests, which the absent-config assertions depend on.
        SPUtils.getInstance().clear();
        Host.listen(app, sounds::add);
    }

    @After
    public void tearDown() {
        MediaPlayerUtil.release();
    }

    @Test
    public void settingsGiveDefaultsAndBlankNamesShareOneFile() {
        SPUtils sp = SPUtils.getInstance();
        assertEquals("", sp.getString("k"));
        assertEquals(-1, sp.getInt("k"));
        assertEquals(7L, sp.getLong("k", 7L));
        assertFalse(sp.getBoolean("k"));
        assertTrue(sp.getStringSet("k").isEmpty());

        // A name of spaces and tabs, null, and "ytmb" all reach the file behind getInstance(), so
        // k and n land together and the default instance counts 2 entries.
        SPUtils.getInstance(" \t").put("k", "v");
        SPUtils.getInstance(null).put("n", 3);
        assertEquals("v", SPUtils.getInstance("ytmb").getString("k"));
        assertEquals(2, sp.getAll().size());
        sp.remove("k");
        assertFalse(sp.contains("k"));
        // Any other name is a separate file, so n is absent there and the string default "" comes
        // back.
        assertEquals("", SPUtils.getInstance("other").getString("n"));
        sp.clear();
        assertTrue(sp.getAll().isEmpty());
    }

    @Test
    public void configIsNullWhenAbsentOrBadAndGivesTheHeaders() {
        // The getters give null rather than throw when the key is missing or, as {bad shows, when
        // the stored JSON is malformed.
        assertNull(Utils.getBaseConfig());
        assertNull(Utils.getKnightData());
        SPUtils.getInstance().put("baseConfig", "{bad");
        assertNull(Utils.getBaseConfig());

        SPUtils.getInstance().put("baseConfig", "{\"appName\":\"a\",\"heartbeatTime\":4000,\"accessToken\":\"t\",\"appKey\":\"k\"}");
        SPUtils.getInstance().put("knightData", "{\"orderWaitPar\":{\"query\":{\"deliveryStatus\":\"WaitTake\"}}}");
        assertEquals(4000, Utils.getBaseConfig().heartbeatTime);
        assertEquals("WaitTake", Utils.getKnightData().orderWaitPar.getJSONObject("query").getString("deliveryStatus"));
        // access_token and app_key come from the stored config, and platform is the fixed
        // Android-Plugin; OrderServer checks the access_token header.
        assertEquals("t", Utils.getHttpHeadMap().get("access_token"));
        assertEquals("k", Utils.getHttpHeadMap().get("app_key"));
        assertEquals("Android-Plugin", Utils.getHttpHeadMap().get("platform"));
    }

    @Test
    public void soundsPlayInTurnAndSkipOnePlayingOrQueued() {
        // Back-to-back repeats given to addresource must be dropped, while the new_order inside
        // the list given to addresources still plays. Five seconds of looper time covers the four
        // sounds at 400 ms each.
        MediaPlayerUtil.addresource(R.raw.new_order);
        MediaPlayerUtil.addresource(R.raw.new_order);
        MediaPlayerUtil.addresource(R.raw.order_overtime);
        MediaPlayerUtil.addresource(R.raw.order_overtime);
        MediaPlayerUtil.addresources(new ArrayList<>(Arrays.asList(R.raw.new_knight_order, R.raw.new_order)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(Arrays.asList("new_order", "order_overtime", "new_knight_order", "new_order"), sounds);

        MediaPlayerUtil.release();
        // After release, a new sound must be reported without idling the looper, so it starts at
        // once.
        MediaPlayerUtil.addresource(R.raw.new_order);
        assertEquals("new_order", sounds.get(4));
    }

    @Test
    public void maxVolumeRaisesTheStreams() {
        AudioManager audio = (AudioManager) Utils.getApp().getSystemService(Context.AUDIO_SERVICE);
        // Music, alarm and ring streams must all end at their maximum volume.
        MediaPlayerUtil.setMaxVolume();
        for (int stream : new int[]{AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM, AudioManager.STREAM_RING}) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
    }

    @Test
    public void confirmDialogsShowTheirTextsAndButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        // The three-argument form must show the fixed title and a negative button. Its listener
        // gets BUTTON_POSITIVE only once the main looper runs the click.
        AlertDialog dialog = DialogUtil.showConfirmDialog(activity, "msg", (d, which) -> clicked.add(which));
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("msg", shadowOf(dialog).getMessage().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), clicked);

        // The five-argument form uses the given title, message and positive text; its negative
        // button must show empty text.
        dialog = DialogUtil.showConfirmDialog(activity, "t", "m", "ok", null);
        assertEquals("ok", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(0, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().length());

        // Once the activity is finishing, or when it is null, no dialog may be shown and null is
        // returned.
        activity.finish();
        assertNull(DialogUtil.showConfirmDialog(activity, "msg", null));
        assertNull(DialogUtil.showConfirmDialog(null, "t", "m", "ok", null));
    }
}
