package hiig.com.android.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher and the target of the now-playing notification: opens the folder screen.
 */
public class MusicBrowserActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, FolderPlayer.class));
		finish();
	}
}
