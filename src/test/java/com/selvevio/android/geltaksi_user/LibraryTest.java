/*
 * Exercises the app's library classes directly: listener calls of the download manager on success
 * and failure, sound and background-music rules of the audio manager, reverse geocoding into a
 * text view and its failure callback, per-search results of the place loader, array persistence of
 * long non-ASCII text, and POI parsing from a map. Before each failure case the test requests the
 * server's fail path, after which the next call on that path fails.
 */
package com.selvevio.android.geltaksi_user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.media.MediaPlayer;

import cf.android.audio.CFAudioManager;
import cf.android.jsonserialization.PersistObject;
import cf.android.location.GeocoderTask;
import cf.android.location.GeocoderTextView;
import cf.android.location.POI;
import cf.android.location.PlaceLoader;
import cf.android.location.TaxiPOI;
import cf.android.utilities.Utility;
import cf.api.DownloadManager;

import com.elitis.taksibul.R;
import com.google.android.gms.maps.model.LatLng;
import com.selvevio.android.geltaksi.values.GeltaksiLocation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

public class LibraryTest extends AppTest {

    /** Runs a download; returns the listener's calls: "started", progress values, then the result. */
    private List<Object> download(String url, File file) {
        List<Object> calls = new ArrayList<>();
        new DownloadManager(url, file).startDownload(new DownloadManager.OnDownloadListener() {
            public void onDownloadStarted() { calls.add("started"); }
            public void onDownloadProgress(float p) { calls.add(p); }
            public void onDownloadFinish(boolean ok) { calls.add(ok); }
        });
        // The listener's last call is the Boolean result, so the wait ends once the download has
        // finished either way.
        waitFor(() -> calls.get(calls.size() - 1) instanceof Boolean);
        return calls;
    }

    @Test
    public void downloadManagerSavesDriverImageAndReportsFailures() throws Exception {
        File file = new File(app.getFilesDir(), "driver1.png");
        List<Object> calls = download("https://www.cabfinder.example/img/driver/1.png", file);
        assertEquals("started", calls.get(0));
        // On success the progress report just before true is 1f, complete.
        assertEquals(1f, calls.get(calls.size() - 2));
        assertEquals(true, calls.get(calls.size() - 1));
        byte[] png = Arrays.copyOf(Files.readAllBytes(file.toPath()), 4);
        // The saved file starts with the PNG signature, so image data was written.
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, png);

        // A missing image and an unreachable host both report false right after "started", with no
        // progress calls.
        assertEquals(Arrays.asList("started", false),
                download("https://www.cabfinder.example/img/driver/99.png", file));
        assertEquals(Arrays.asList("started", false), download("http://localhost:9/x.png", file));
    }

    @Test
    public void audioManagerPlaysSoundOnceUntilStoppedAndBackgroundMusicLoops() {
        CFAudioManager audio = new CFAudioManager(app);
        audio.loadSound(R.raw.ring, "ring");
        audio.loadSound(R.raw.taxi_ok, "taxi");
        ShadowSoundPool pool = shadowOf(audio.soundPool);
        audio.playSound("ring");
        audio.playSound("ring");
        audio.playSound("taxi");
        // A sound already looping starts no new playback; loop -1 makes SoundPool repeat it until
        // stopped.
        audio.playSound("ring"); // still looping since its first play
        assertEquals(1, pool.getResourcePlaybacks(R.raw.ring).size());
        assertEquals(-1, pool.getResourcePlaybacks(R.raw.ring).get(0).loop);
        audio.stopSound("ring");
        audio.playSound("ring");
        // After stopSound the next playSound starts a second playback.
        assertEquals(2, pool.getResourcePlaybacks(R.raw.ring).size());

        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        audio.playBackground(R.raw.taxi_ok);
        // The player is created and started by a task, so the test waits for it to play.
        waitFor(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        assertEquals(R.raw.taxi_ok, shadowOf(players.get(0)).getSourceResId());
        audio.playBackground(R.raw.taxi_ok);
        // Asking for the same track while it plays reuses the existing player.
        assertEquals(1, players.size());
        audio.pauseBackground();
        assertFalse(players.get(0).isPlaying());
        audio.stopBackground();
        // stopBackground releases the player, putting it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState()); // released

        audio.playBackground(R.raw.ring);
        audio.stopBackground(); // before its task has started the player
        long end = System.currentTimeMillis() + 1000;
        // Waits a full second so a late task would have had time to start a player.
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(players.stream().noneMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void geocoderTextViewShowsLoadingThenAddressAndATaskReportsFailure() throws Exception {
        GeocoderTextView view = new GeocoderTextView(app);
        Location l = new Location("test");
        l.setLatitude(LAT);
        l.setLongitude(LON);
        view.findAddressForLocation(l);
        // The loading text is set at once, before the lookup finishes.
        assertEquals(Utility.loading, view.getText().toString());
        waitFor(() -> !view.getText().toString().equals(Utility.loading));
        assertEquals("Bahariye Caddesi 45 Kadıköy", view.getText().toString().trim());

        // Makes the next geocode request fail, as the wait for geocodingFailed confirms.
        http("http://dev.cabcall.example/standin/fail?path=/maps/api/geocode", null);
        boolean[] failed = {false};
        new GeocoderTask(app, new GeocoderTask.GeocoderTaskListener() {
            public void finishGeocoding(Address address) { }
            public void startGeocoding() { }
            public void geocodingFailed() { failed[0] = true; }
        }).startReverseGeocode(l);
        waitFor(() -> failed[0]);
    }

    @Test
    public void placeLoaderGivesEachSearchItsOwnStandsAndNoneWhenItFails() throws Exception {
        Location at = new Location("test");
        at.setLatitude(LAT);
        at.setLongitude(LON);
        List<List<TaxiPOI>> found = new ArrayList<>();
        PlaceLoader loader = new PlaceLoader(app);
        loader.findPlacesAround(at, "taxi", found::add);
        waitFor(() -> found.size() == 1);
        // No listener is passed here, yet the result still reaches found, so the first call's
        // listener is kept.
        loader.findPlacesAround(at, "taxi");
        waitFor(() -> found.size() == 2);
        // Each search delivers its own 8 stands; 16 would mean results piled onto the previous
        // search.
        assertEquals(8, found.get(0).size());
        assertEquals(8, found.get(1).size());

        http("http://dev.cabcall.example/standin/fail?path=/maps/api/place", null);
        loader.findPlacesAround(at, "taxi");
        waitFor(() -> found.size() == 3);
        // A failed search still calls the listener, with an empty list.
        assertEquals(0, found.get(2).size());
    }

    @Test
    public void persistedArrayKeepsTextThatSpansReads() throws Exception {
        PersistObject store = new PersistObject();
        ArrayList<Object> places = new ArrayList<>();
        // Each title is 1400 characters; in UTF-8 ı and ö take two bytes each, and the leading "a"
        // shifts every one by a byte, so the two titles put multibyte characters at different
        // offsets.
        for (String title : new String[] {"Kadıköy".repeat(200), "a" + "Kadıköy".repeat(200)}) {
            places.add(new GeltaksiLocation(new LatLng(LAT, LON), title));
        }
        store.saveArray(places, "places", app);
        ArrayList<Object> back = store.restoreArray("places", app, GeltaksiLocation.class.getName());
        assertEquals("Kadıköy".repeat(200), ((GeltaksiLocation) back.get(0)).title);
        assertEquals("a" + "Kadıköy".repeat(200), ((GeltaksiLocation) back.get(1)).title);
    }

    @Test
    public void poiFromMapGivesShortAddressPhoneDistanceAndCalls() {
        HashMap<String, Object> phone = new HashMap<>();
        phone.put("number", "02165550101");
        HashMap<String, Object> at = new HashMap<>();
        at.put("lat", "40.9885");
        at.put("lng", 29.0305);
        HashMap<String, Object> data = new HashMap<>();
        data.put("cid", 7);
        data.put("address", "Bahariye Caddesi 60, Kadıköy");
        data.put("poiName", "Bahariye Taksi");
        data.put("phones", new ArrayList<>(Arrays.asList(phone)));
        data.put("coordinate", at);
        POI poi = new POI(data);
        // The short address is the text before the first comma.
        assertEquals("Bahariye Caddesi 60", poi.shortAddress);
        Location me = new Location("test");
        me.setLatitude(LAT);
        me.setLongitude(LON);
        // lat is a String and lng a number in the map; the distance is right only if both are
        // parsed.
        poi.distance = poi.getDistanceFrom(me);
        assertEquals(0.171, poi.distance, 0.005);
        // Distance is in kilometres with two decimals: 0.171 becomes "0.17 km".
        assertEquals("0.17 km", poi.getDistanceString());
        // Dials the first number in "phones" with ACTION_CALL.
        poi.call(Robolectric.setupActivity(Activity.class));
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02165550101", call.getDataString());

        data.remove("phones");
        data.remove("coordinate");
        // Without "phones" and "coordinate" the POI still builds, leaving phone and location null.
        POI bare = new POI(data);
        assertNull(bare.phone);
        assertNull(bare.location);
    }
}
