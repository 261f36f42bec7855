package hiig.com.android.music;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/** The card the tests mount: folders of files, and FolderPlayer's statics reset. */
class Card extends TemporaryFolder {
	@Override
	protected void before() throws Throwable {
		super.before();
		Object[][] statics = {{"mediaPlayer", null}, {"tracks", null}, {"trackNo", 0},
				{"clickedPosition", -1}, {"songTitle4Notification", null}, {"isOnPause", false},
				{"isShuffle", false}, {"isRepeat", false}};
		for (Object[] value : statics) {
			Field field = FolderPlayer.class.getDeclaredField((String) value[0]);
			field.setAccessible(true);
			field.set(null, value[1]);
		}
	}

	/** A folder holding the named files; a .png is a small real image. */
	File folder(String name, String... files) throws IOException {
		File dir = newFolder(name);
		for (String file : files) {
			Files.write(new File(dir, file).toPath(), file.endsWith(".png")
					? Files.readAllBytes(new File("src/main/res/drawable/ic_mp_repeat_all_btn.png").toPath())
					: new byte[0]);
		}
		return dir;
	}
}
