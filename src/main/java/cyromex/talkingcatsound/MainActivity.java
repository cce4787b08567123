/*
 * Shows a full-screen cat picture above a horizontal row of 20 thumbnail buttons; tapping a
 * thumbnail makes its index the current selection, swaps the large picture and stops any sound
 * still playing. Touching the large picture plays the sound of the current selection through the
 * single mediaPlayer field, which startSound, stopSound, onCompletion, onPause and the volume
 * toggle create or release, so at most one player is held at a time. The wallpaper, share and
 * ringtone buttons act on the picture or sound at the current selection, and the about button
 * opens a dialog. All wiring happens in onCreate, which ends by showing picture 0 through
 * loadNextitem.
 */
package cyromex.talkingcatsound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnCompletionListener so a finished sound releases its player, and OnTouchListener for
 * touches on the large picture.
 */
public class MainActivity extends Activity implements
	MediaPlayer.OnCompletionListener, OnTouchListener {

	private ImageView imageview;
	/**
	 * Each button's position in this array is also its view id, which the handlers read back as
	 * the selected item.
	 */
	private ImageButton[] imagebutton;
	private Button btnwall, btnring, btnshare, btnabout, btnvol;
	private ImageButton imgbtnvol;
	private int LIST_ID;
	private LinearLayout thumbnailBar, thumbnailRow;
	private HorizontalScrollView sv;
	private Bitmap bitmap;
	/**
	 * Holds the stream for the last shared PNG; it is closed right after the write.
	 */
	private OutputStream output;
	private int topMargin = 30;
	/**
	 * While false, startSound creates no player; only the volume button changes it.
	 */
	private boolean mSoundState = true;
	/**
	 * Null whenever no sound is held; every path that releases the player sets this back to null.
	 */
	private MediaPlayer mediaPlayer = null;

	/**
	 * thumbnail, picture and sound are parallel arrays indexed by mItemSelected: thumbnail, full-size
	 * picture and sound for the same item. All three must keep the same length and order, and that
	 * length must match the 20 buttons built in onCreate.
	 */
	int thumbnail[] = new int[] { R.drawable.aging, R.drawable.adob,
			R.drawable.angry, R.drawable.askig, R.drawable.cat,
			R.drawable.bread, R.drawable.eating, R.drawable.cat1,
			R.drawable.happy, R.drawable.hising, R.drawable.cat2,
			R.drawable.young, R.drawable.yeling, R.drawable.american,
			R.drawable.hising, R.drawable.remind, R.drawable.pleading,
			R.drawable.kitten2, R.drawable.mad, R.drawable.kitten, };
	int picture[] = new int[] { R.drawable.aging1, R.drawable.adob1,
			R.drawable.angry1, R.drawable.askin1, R.drawable.catt,
			R.drawable.breed1, R.drawable.eating1, R.drawable.cat11,
			R.drawable.happy1, R.drawable.hising1, R.drawable.hungry,
			R.drawable.young1, R.drawable.yeling1, R.drawable.american1,
			R.drawable.hising1, R.drawable.remind1, R.drawable.pleading1,
			R.drawable.nice1, R.drawable.mad1, R.drawable.kitten1, };
	int sound[] = new int[] { R.raw.aging, R.raw.adob, R.raw.angry1,
			R.raw.asking, R.raw.house, R.raw.siamese, R.raw.eating1, R.raw.fiting,
			R.raw.happy, R.raw.hising, R.raw.hungry, R.raw.young,
			R.raw.yeling, R.raw.eat, R.raw.talking, R.raw.remaining,
			R.raw.pleading3, R.raw.persian, R.raw.mad, R.raw.kitten, };

	@Override
	@SuppressLint({ "InlinedApi", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		imageview = findViewById(R.id.imageView1);
		// Touching the large picture reaches onTouch below, which plays the current sound.
		imageview.setOnTouchListener(this);
		thumbnailBar = findViewById(R.id.linearlayout);

		// The scroll view and the row inside it are built in code and only placed into the
		// layout's container after the loop.
		sv = new HorizontalScrollView(this);
		thumbnailRow = new LinearLayout(this);
		imagebutton = new ImageButton[20];
		for (int i = 0; i < 20; i++) {
			imagebutton[i] = new ImageButton(this);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp1.leftMargin = 50;
			// Every button gets a top margin of 30, so all of them stay in the row.
			lp1.topMargin = topMargin;
			imagebutton[i].setLayoutParams(lp1);
			imagebutton[i].setBackgroundResource(thumbnail[i]);
			// Because the id equals the loop index, tapping thumbnail 3 later yields getId() 3, so
			// picture[3] and sound[3] are used.
			imagebutton[i].setId(i);

			imagebutton[i].setOnClickListener(new OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View arg0) {
					mItemSelected = arg0.getId();
					imageview.setBackgroundResource(picture[mItemSelected]);
					// Stops the previous item's sound so it does not keep playing under the new
					// picture.
					stopSound();
				}
			});

			imagebutton[i].setOnTouchListener(new OnTouchListener() {
				@SuppressLint("NewApi")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The selection is already updated on touch, before the click listener runs.
					mItemSelected = v.getId();
					if (v == imagebutton[mItemSelected]) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1f);
						}
					}
					// Returning false leaves the event to the button itself, so its click listener
					// still fires.
					return false;
				}

			});

			btnwall = findViewById(R.id.btnwall);
			btnwall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WallpaperManager myWallpaperManager = WallpaperManager
							.getInstance(getApplicationContext());
					try {
						// On IOException only the stack trace is printed and no toast is shown.
						myWallpaperManager
								.setResource(picture[mItemSelected]);
						
						Toast.makeText(
        						getApplicationContext(),
        						"Wallpaper Set Successfully",
        						Toast.LENGTH_SHORT).show();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			btnwall.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == btnwall) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1f);
						}
					}
					return false;
				}
			});

			btnshare = findViewById(R.id.btnshare);
			btnshare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Decodes the full-size picture of the current selection, not its thumbnail.
					bitmap = BitmapFactory.decodeResource(getResources(),
							picture[mItemSelected]);
					File dir = ShareProvider.folder();
					dir.mkdirs();
					// The same name is used every time, so each share overwrites the previous
					// file.
					String fileName = "cat.png";
					File file = new File(dir, fileName);
					try {
						Intent share = new Intent(Intent.ACTION_SEND);
						share.setType("image/jpeg");
						output = new FileOutputStream(file);
						// PNG is lossless, so the quality value of 100 has no effect.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
						output.flush();
						output.close();
						// Another app may read the picture only through a content URI.
						Uri uri = Uri.withAppendedPath(ShareProvider.CONTENT_URI,
								fileName);
						share.putExtra(Intent.EXTRA_STREAM, uri);

						startActivity(Intent
								.createChooser(share, "Share Image"));

					} catch (Exception e) {
						// Any failure, from decoding to starting the chooser, is only printed.
						e.printStackTrace();
					}
				}
			});
			btnshare.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == btnshare) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1f);
						}
					}
					return false;
				}
			});

			btnring = findViewById(R.id.btnring);
			btnring.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The boolean result is ignored here, and only the ringtone type is ever
					// passed.
					saveas(RingtoneManager.TYPE_RINGTONE);

				}

				// Copies the raw sound of the current selection to a file on external storage,
				// registers it with MediaStore and makes it the default for the given type. It
				// returns false when reading or writing fails, or after sending the user to the
				// settings screen.
				public boolean saveas(int type) {
					// Since Android 6 the user has to let the app modify system settings first.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
							&& !Settings.System.canWrite(MainActivity.this)) {
						startActivity(new Intent(
								Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri
										.parse("package:" + getPackageName())));
						// Nothing is saved on this tap; the user must press the button again after
						// granting the permission.
						return false;
					}
					// The whole resource is read into memory before anything is written, so a read
					// failure returns false without creating a file.
					InputStream fIn = getBaseContext()
							.getResources()
							.openRawResource(sound[mItemSelected]);
					int size = 0;
					byte[] buffer = null;

					try {
						size = fIn.available();
						buffer = new byte[size];
						fIn.read(buffer);
						fIn.close();

					} catch (IOException e) {
						return false;
					}

					String path = Environment.getExternalStorageDirectory()
							.getPath()
							+ "/media/audio/ringtones/";
					String filename = "ourringtone.mp3";

					if (!new File(path).exists()) {
						// mkdirs also creates any missing parent directories.
						new File(path).mkdirs();
					}

					FileOutputStream save = null;
					try {
						// The fixed file name means each saved ringtone replaces the previous one.
						save = new FileOutputStream(path + filename);
						save.write(buffer);
						save.flush();
						save.close();
						
						
						Toast.makeText(
        						getApplicationContext(),
        						"Ringtone Set Successfully",
        						Toast.LENGTH_SHORT).show();
					} catch (FileNotFoundException e) {
						return false;
					} catch (IOException e) {
						// Writing failed, e.g. on a full storage: the file is closed all the same.
						try {
							save.close();
						} catch (IOException closeFailed) {
						}
						return false;
					}

					// Asks the media scanner to index the newly written file.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + path + filename)));

					File ringtone = new File(path, filename);
					ContentValues values = new ContentValues();
					values.put(MediaStore.MediaColumns.DATA,
							ringtone.getAbsolutePath());
					values.put(MediaStore.MediaColumns.TITLE, filename);
					values.put(MediaStore.MediaColumns.MIME_TYPE,
							"audio/ogg");
					// Sets exactly one flag matching the type; any other type sets none.
					if (RingtoneManager.TYPE_RINGTONE == type) {
						values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					} else if (RingtoneManager.TYPE_NOTIFICATION == type) {
						values.put(MediaStore.Audio.Media.IS_NOTIFICATION,
								true);
					} else if (RingtoneManager.TYPE_ALARM == type) {
						values.put(MediaStore.Audio.Media.IS_ALARM, true);
					}

					// Picks the MediaStore audio table for the storage volume that holds this
					// path.
					Uri uri = MediaStore.Audio.Media
							.getContentUriForPath(ringtone.getAbsolutePath());

					Uri newUri = MainActivity.this.getContentResolver()
							.insert(uri, values);
					// The row returned by insert becomes the system default for this type.
					RingtoneManager.setActualDefaultRingtoneUri(
							MainActivity.this, type, newUri);
					return true;
				}

			});
			btnring.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == btnring) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1f);
						}
					}
					return false;
				}
			});

			imgbtnvol = findViewById(R.id.imgbtnvol);
			imgbtnvol.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Muting stops the current sound at once; unmuting plays nothing until the
					// next touch on the picture.
					if (mSoundState) {
						imgbtnvol.setImageResource(R.drawable.mute);
						stopSound();
						mSoundState = false;
					} else {
						imgbtnvol.setImageResource(R.drawable.vol);
						mSoundState = true;

					}

				}

			});
			imgbtnvol.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == imgbtnvol) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1f);
						}
					}
					return false;
				}
			});

			btnabout = findViewById(R.id.btnabout);
			btnabout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAlertDialouge();
				}

				private void showAlertDialouge() {
					AlertDialog alertDialog = new AlertDialog.Builder(
							MainActivity.this).create();
					alertDialog.setTitle("Cat Sound");
					alertDialog.setIcon(R.drawable.ic_launcher);	
					// The dialog body is a plain View whose background is the about image.
					View view=new View(getApplicationContext());
					view.setBackgroundResource(R.drawable.about_us);
					
					alertDialog.setView(view);

					// The listener is empty, so OK only closes the dialog.
					alertDialog.setButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					// Showing Alert Message
					alertDialog.show();
				}
			});

			btnabout.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v == btnabout) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setAlpha(0.6f);
						} else {
							v.setAlpha(1f);
						}
					}
					return false;
				}
			});
			// Buttons are added in index order, so their position in the row matches their index
			// in the arrays.
			thumbnailRow.addView(imagebutton[i]);
		}
		sv.addView(thumbnailRow);
		thumbnailBar.addView(sv);

		// Shows picture[0], which matches mItemSelected's default of 0, so the first item starts
		// out selected.
		loadNextitem(0);

	}

	/**
	 * Index of the current item, shared by every handler; it stays 0 until a thumbnail is touched.
	 */
	private int mItemSelected;

	private void loadNextitem(int id) {
		// LIST_ID is only written here and never read elsewhere in this class.
		LIST_ID = id;
		imageview.setBackgroundResource(picture[LIST_ID]);

	}

	/**
	 * Releases any previous player first, so each touch restarts the sound from the beginning
	 * instead of layering a second player.
	 */
	private void startSound() {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mSoundState) {
			mediaPlayer = MediaPlayer.create(getApplicationContext(),
					sound[mItemSelected]);
			mediaPlayer.start();
			// After playback ends, onCompletion releases this player.
			mediaPlayer.setOnCompletionListener(this);
		}
	}

	private void stopSound() {
		if (mediaPlayer != null) {
			// stop is called only while playing, but release always runs.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		startSound();

		// Returning false leaves the touch to the view's own handling.
		return false;
	}

	@Override
	protected void onResume() {
		// Drops any player still held before the activity returns to the front.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer.stop();
			mediaPlayer = null;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Stops and releases the player so no sound continues while the activity is in the
		// background.
		stopSound();
		super.onPause();
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// The parameter shadows the field; stopSound works on the field, which holds the player
		// that just finished.
		try {
			stopSound();
		} catch (Exception e) {
			// An exception is only printed and never rethrown.
			System.out.println("exception" + e.getMessage());
		}
	}
}
