package com.tencent.qqpinyin.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.tencent.qqpinyin.settings.SettingsManager;
import com.tencent.qqpinyin.skinstore.view.GiftTransformation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class GiftEventManagerTest {

    @Rule
    public final StandInRule server = new StandInRule();

    /**
     * A refresh, as the keyboard's daily task and the push message's action call it, fetches the
     * server's toolbar event and its pictures: the event is active, the toolbar's animation is
     * built from its frames, and a new process finds the event it kept.
     */
    @Test
    public void serverEventIsFetchedWithItsPicturesAndKept() throws Exception {
        GiftEventManager gift = fetchServerEvent();
        assertTrue(gift.isActive());
        assertEquals("Lantern night", gift.getDescription());
        // Its two frames, and the first again to end on.
        assertEquals(3, gift.getAnimation().getNumberOfFrames());

        ReflectionHelpers.setStaticField(GiftEventManager.class, "instance", null);
        assertEquals("Lantern night", GiftEventManager.getInstance().getDescription());
    }

    /** The toolbar avatar gets the event's icon drawn around it; the avatar it got stays Glide's to pool. */
    @Test
    public void giftAvatarLeavesItsInputToGlide() throws Exception {
        fetchServerEvent();
        Bitmap avatar = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Bitmap icon = new GiftTransformation(false, false).transform(new BitmapPoolAdapter(), avatar, 60, 60);
        assertEquals(88, icon.getWidth());
        assertFalse(avatar.isRecycled());
    }

    private static GiftEventManager fetchServerEvent() throws InterruptedException {
        SettingsManager.getInstance().setGiftContent(null);
        SettingsManager.getInstance().setGiftActive(false);
        ReflectionHelpers.setStaticField(GiftEventManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GiftEventManager.class, "cachedKey", null);
        GiftEventManager.getInstance().refresh(null);
        for (int i = 0; i < 500 && !SettingsManager.getInstance().isGiftActive(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return GiftEventManager.getInstance();
    }

    /** An event the server sends with a picture and no animation frames is read, not a crash. */
    @Test
    public void eventWithoutFramesIsRead() {
        GiftEventBean bean = new GiftEventBean("{\"result\":0,\"id\":\"lamp\",\"start\":1,\"end\":2,"
                + "\"icon_url\":\"\",\"icon_en_url\":\"\",\"name\":\"Lamp\",\"share_url\":\"\","
                + "\"surprise\":\"https://static.example/lamp.png\",\"share_title\":\"\","
                + "\"share_sharepic\":\"\",\"share_sharesummary\":\"\",\"video\":\"\",\"gif_url\":[]}");
        assertEquals("lamp", bean.getId());
        assertEquals(0, bean.getGifFrames().size());
    }
}
