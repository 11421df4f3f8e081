/*
 * Drives a first start on wiped stores through the sound choice, the Options help and credits
 * pages and the sound toggle, then into a Grasslands game. Along the way it reads the sound
 * players' states. It leaves sound stored as on, and MenuSoundThenTitleTest reads that value when
 * it starts on the same store folder.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** The first-run sound choice, options, and sound and music on a first start; MenuSoundThenTitleTest starts again on the same stores. */
public class MenuSoundTest {
	/**
	 * Reads the private mPlayer array of the shared SoundPlayer by reflection and returns the
	 * Player at the given sound index; getDeclaredField throws if the field is gone, failing the
	 * test.
	 */
	static Player player(int sound) throws Exception {
		java.lang.reflect.Field f = SoundPlayer.class.getDeclaredField("mPlayer");
		f.setAccessible(true);
		return ((Player[]) f.get(Can.SOUNDPLAYER))[sound];
	}

	static Player theme() throws Exception {
		return player(SoundPlayer.SOUND_TITLE_THEME);
	}

	@Test
	public void firstStartAsksForSoundThenOptionsPageHelpAndCreditsAndSwitchMusic() throws Exception {
		// Passing true wipes target/rms/menusound, so no sound choice is stored and the first-run
		// sound form shows.
		Menus.start("menusound", true);
		assertTrue("first start asks for sound", Menus.shows(SoundOptionsForm.class));
		SoundOptionsForm sound = (SoundOptionsForm) Menus.form();
		Phone.press(Phone.DOWN);
		assertEquals(sound.kSelectSoundOffId, sound.mSelectButtonPos);
		Phone.press(Phone.UP);
		assertEquals(sound.kSelectSoundOnId, sound.mSelectButtonPos);
		Phone.press(Phone.SELECT);
		assertTrue("title after the choice", Menus.shows(TitleScreenForm.class));
		// 1 is the stored setting for sound on; 2, checked further down, is off.
		assertEquals(1, Settings.GetSoundSetting());
		assertTrue("title theme plays", Phone.waitFor(3, () -> theme().getState() == Player.STARTED));

		// Title > Options: Help pages 0-8, About pages 0-4, LSK steps back out of each.
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.SELECT);
		assertTrue("options", Menus.shows(InGameOptionsForm.class));
		Phone.press(Phone.SELECT);
		assertTrue("help", Menus.shows(HelpForm.class));
		HelpForm help = (HelpForm) Menus.form();
		assertTrue("help text on page 0", help.mDescription != null && help.mDescription.mText.startsWith("^Keys"));
		assertEquals("a one-letter text is one line", 13, new WrapText("a", 0, 0, 100, 8).renderText(javax.microedition.lcdui.Image.createImage(10, 10).getGraphics()));
		// Nine RSK presses from page 0 stop at page 8, so RSK does not run past the last page;
		// nine LSK presses then step back through every page and out to the options.
		Phone.press(Phone.RSK, 9);
		assertEquals(8, help.mPhase);
		Phone.press(Phone.LSK, 9);
		assertTrue("back to options", Menus.shows(InGameOptionsForm.class));
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertTrue("credits", Menus.shows(CreditsForm.class));
		CreditsForm credits = (CreditsForm) Menus.form();
		assertTrue("credits show the version", credits.mText.mText.contains("1.0.0"));
		// Five SELECTs leave the credits on page 4, their last.
		Phone.press(Phone.SELECT, 5);
		assertEquals(4, credits.mPhase);
		Phone.press(Phone.LSK, 5);
		assertTrue("back to options", Menus.shows(InGameOptionsForm.class));

		// Sound off stops the theme and is stored; the next start reads it (MenuSoundThenTitleTest).
		Phone.press(Phone.DOWN);
		// Two more DOWNs move from Credits to the sound toggle; each SELECT on it flips the stored
		// setting.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		assertFalse(SoundPlayer.gSoundEnabled);
		assertEquals(2, Settings.GetSoundSetting());
		assertTrue("theme stopped", theme().getState() != Player.STARTED);
		Phone.press(Phone.SELECT);
		assertEquals(1, Settings.GetSoundSetting());
		assertTrue("theme again", theme().getState() == Player.STARTED);

		// A game on Grasslands plays its own track instead of the theme.
		Phone.press(Phone.LSK);
		assertTrue("title", Menus.shows(TitleScreenForm.class));
		Phone.press(Phone.SELECT);
		assertTrue(Menus.shows(NewOrResumeGameForm.class));
		Phone.press(Phone.SELECT);
		assertTrue(Menus.shows(MapSelectionForm.class));
		// Three SELECTs confirm the map, difficulty and mode phases with the choices as they
		// stand.
		Phone.press(Phone.SELECT, 3);
		assertTrue("the game", Phone.waitFor(20, () -> Menus.form() instanceof GameHudForm));
		assertTrue("map track", Phone.waitFor(3, () -> player(SoundPlayer.SOUND_GRASSLANDS).getState() == Player.STARTED));
		assertTrue(theme().getState() != Player.STARTED);
	}
}
