/*
 * Runs the fourth step of an accident report. Here the user writes a description of up to 1500
 * characters, records or plays one audio clip, and attaches up to eight photos, which are shown as
 * thumbnails in a flex row. An AttachmentManager holds the photos, the audio and the upload. The
 * listener wired in onCreate drives sending: the next button calls sendAccident, and each
 * onSuccess either ends the send or calls uploadNextFile until getNextFileId returns -1. The
 * dialogs are built in setupDialogs and reused for messages, retry, delete and success. The photo
 * list and the pending image Uri survive recreation through onSaveInstanceState and
 * onRestoreInstanceState, coordinated by the static classRestored flag.
 */
package br.com.teldelia.mobile.view;

import listener.DocumentOperationListener;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.view.custom.ButtonViewCustom;
import br.com.teldelia.mobile.view.custom.ImageViewCustom;
import br.com.teldelia.mobile.view.custom.TextViewCustom;

import base.BaseActivity;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.inthecheesefactory.thecheeselibrary.widget.AdjustableImageView;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import attachments.AttachmentManager;

import accident.AccidentReport;

import core.ErrorResponse;

/**
 * Also serves as the click listener for the warning icon, the contact link, the next button, the
 * photo button and the trash button; onClick dispatches on the view id.
 */
public class VehicleAccidentStep4 extends BaseActivity implements View.OnClickListener
{
	public AdjustableImageView			trashButton;
	public Chronometer					chronometer;
	public LinearLayout					loadingLayout, editTextContainer;
	public FlexboxLayout				photoContainer;
	/**
	 * Layout size shared by every thumbnail. computeThumbnailSize rebuilds it and is called before
	 * each extractThumbnail or addPhotoView that reads it, because it is null until that first
	 * call.
	 */
	public LinearLayout.LayoutParams	tparams;
	public AdjustableImageView			audioButton, warningIcon;
	public EditText						descriptionEdit;
	public AttachmentManager			manager;
	/**
	 * Also stops onRestoreInstanceState from rebuilding the list and thumbnails a second time
	 * while the flag stays set.
	 */
	public static boolean				classRestored;
	/**
	 * True between startRecording and a stop. It decides whether the audio button starts or stops
	 * a recording, and whether stopPlayback has a recording to end.
	 */
	public boolean						recording;
	/**
	 * Tells the delete dialog what to remove. The trash button sets 2, for the audio clip; tapping
	 * a thumbnail sets 1, for selectedView. Any value other than 2 takes the photo branch.
	 */
	public int							pendingAction;
	public TextViewCustom				contactLink;
	public TextView						okButton, deleteMessageText;
	/**
	 * Kept so that a new permission warning cancels the one still on screen instead of queuing
	 * behind it.
	 */
	public Toast						toast;
	public ScrollView					contentScroll;
	public Dialog						dFoto;
	public TextView						messageText, photoSizeText, errorText, protocolText, erroFoto;
	public ImageViewCustom				photoButton;
	/**
	 * Thumbnail last tapped. Its tag holds the photo's Uri, and the delete dialog passes that
	 * Uri's toString to removePhoto to match the stored string.
	 */
	public View							selectedView;
	public int							thumbWidth, thumbHeight;
	public Dialog						dMessage, erroFotoDialog, dRetry, deleteDialog, successDialog;
	/**
	 * Read on the UI thread by the runnable posted in setUploading, which swaps the loading layout
	 * and the scroll content.
	 */
	public boolean						uploading;
	/**
	 * True from the next-button click until the send ends in the success dialog or a failure;
	 * while it is true, onBackPressed does nothing.
	 */
	public boolean						sending;
	/**
	 * Handed to startRecording. Its onStop resets the audio controls as a manual stop does, clears
	 * recording, and then shows the audio_time message in erroFotoDialog.
	 */
	public CallBack						callback;

	/**
	 * Callback type the manager receives in startRecording to report that recording has stopped.
	 */
	public interface CallBack
	{
		void onStop();
	}

	/**
	 * Builds the recording callback and the manager listener first, then inflates and binds the
	 * views and requests permissions. setupDialogs runs last, so the dialogs and their text views
	 * used by the listener exist only after onCreate returns.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setActionBarTitle(getString(R.string.title_action_bar_9));
		callback = new CallBack()
		{
			@Override
			public void onStop()
			{
				try
				{
					// All view changes are posted with runOnUiThread, so the callback works
					// whatever thread calls it.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								manager.stopRecording(VehicleAccidentStep4.this);
								audioButton.getAnimation().cancel();
								audioButton.setAnimation(null);
								audioButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
								trashButton.setVisibility(View.VISIBLE);
								chronometer.stop();
								chronometer.setVisibility(View.GONE);
								// Cleared so stopPlayback and the audio button no longer treat a
								// recording as running.
								recording = false;
								erroFoto.setText(getResources().getString(R.string.audio_time));
								erroFotoDialog.show();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.vehicle_accident_step4);
		// classRestored is static, so it is shared by every instance of this activity. While it is
		// true, onActivityResult ignores camera results. It is cleared here and whenever the photo
		// button is tapped.
		classRestored = false;
		chronometer = findViewById(R.id.chronometer);
		firebaseAnalytics.setCurrentScreen(this, "Enviar Sinistro passo 4", null);
		// The listener's two callbacks carry the whole send. getSendStep tells whether a reply
		// belongs to sendAccident (step 1) or to a file upload, matching the choice the retry
		// button makes.
		manager = new AttachmentManager(new DocumentOperationListener()
		{

			@Override
			public void onError()
			{
				try
				{
					// Cleared before posting, so the back button works again even if the posted
					// runnable fails.
					sending = false;
					processing = false;
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// A failure reported at send step 2 still ends the same way as a full
							// success: it shows the success dialog with the protocol number from
							// getAccidentResponse and logs the same analytics event.
							if (manager.getSendStep() == 2)
							{
								setUploading(false);
								protocolText.setText(manager.getAccidentResponse().getNumeroAvisoSinistro());
								sending = false;
								processing = false;
								successDialog.show();
								Bundle bundle = new Bundle();
								bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Retorno");
								bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Comunicar Acidente");
								bundle.putString("content", "Comunicar Acidente");
								firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
							}
							else
							{
								try
								{
									setUploading(false);
									// A lost connection offers the retry dialog, which resumes from the
									// current send step. Any other error shows the server's
									// message in erroFotoDialog.
									if (manager.getErrorType() == ErrorResponse.NO_CONNECTION)
									{
										dRetry.show();
									}
									else
									{
										erroFoto.setText(manager.getErrorResponse().getMessage());
										erroFotoDialog.show();
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
								}
							}

						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess()
			{
				try
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Step 1 answers sendAccident, so the protocol number is known
								// now. With no photos and no audio the report is complete;
								// otherwise the files are sent one by one.
								if (manager.getSendStep() == 1)
								{
									setUploading(false);
									protocolText.setText(manager.getAccidentResponse().getNumeroAvisoSinistro());
									if (manager.getPhotos().size() < 1 && manager.getAudioFile() == null)
									{
										sending = false;
										processing = false;
										successDialog.show();
										Bundle bundle = new Bundle();
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Retorno");
										bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Comunicar Acidente");
										bundle.putString("content", "Comunicar Acidente");
										firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
									}
									else
									{
										// Shows again the loading layout that was hidden just
										// above. Both calls post runnables in order, so the layout
										// ends up visible.
										setUploading(true);
										errorText.setVisibility(View.VISIBLE);
										errorText.setText(getResources().getString(R.string.message_upload_photo));
										manager.uploadNextFile(VehicleAccidentStep4.this);
									}
								}
								else
								{
									// Later steps answer a file upload. -1 from getNextFileId ends
									// the chain with the success dialog; any other id triggers
									// another uploadNextFile, whose reply comes back to this
									// listener.
									if (manager.getNextFileId() == -1L)
									{
										sending = false;
										processing = false;
										successDialog.show();
										Bundle bundle = new Bundle();
										bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Retorno");
										bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Comunicar Acidente");
										bundle.putString("content", "Comunicar Acidente");
										firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
									}
									else
									{
										errorText.setText(getResources().getString(R.string.message_upload_photo));
										manager.uploadNextFile(VehicleAccidentStep4.this);
									}
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		contentScroll = findViewById(R.id.sv_content);
		loadingLayout = findViewById(R.id.ll_loading);

		ButtonViewCustom bt_next_step_4 = findViewById(R.id.bt_next_step_4);
		bt_next_step_4.setOnClickListener(this);
		editTextContainer = findViewById(R.id.ll_edittext);
		descriptionEdit = findViewById(R.id.et_text);

		// The LengthFilter stops input at 1500 characters while typing, so setDescription never
		// receives a longer text from this field.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(1500);
		descriptionEdit.setFilters(FilterArray);
		trashButton = findViewById(R.id.iv_trash);
		trashButton.setOnClickListener(this);

		photoButton = findViewById(R.id.iv_photo);
		photoButton.setOnClickListener(this);
		deleteMessageText = findViewById(R.id.tv_message_delete);
		// INVISIBLE keeps the hint's space in the layout. addPhotoView shows the hint, and
		// deleting the last photo hides it again.
		deleteMessageText.setVisibility(TextView.INVISIBLE);
		audioButton = findViewById(R.id.iv_audio);
		audioButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Permissions are requested on every tap. The request's result arrives
				// asynchronously, so the check below sees only what was granted before this tap.
				ActivityCompat.requestPermissions(VehicleAccidentStep4.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, 1);

				try
				{
					// Recording and playback require all eight permissions, not only the audio ones.
					if ((ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(VehicleAccidentStep4.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
					{
						// Without an audio file the button records or stops recording; with one it
						// toggles playback.
						if (manager.hasAudio() == false)
						{
							if (recording == false)
							{
								// The callback passed here resets the same controls if the manager
								// ends the recording itself.
								manager.startRecording(callback);
								chronometer.setVisibility(View.VISIBLE);

								// The chronometer is shown only while recording and is hidden
								// again by every stop path.
								startTimer();
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										audioButton.setImageDrawable(getResources().getDrawable(R.drawable.recording));

										Animation bounce = AnimationUtils.loadAnimation(VehicleAccidentStep4.this, R.anim.bounce);
										// The bounce animation marks the recording state; every
										// stop path cancels it through getAnimation before
										// switching to the play icon.
										audioButton.startAnimation(bounce);
									}
								});

								recording = true;
							}
							else
							{
								manager.stopRecording(VehicleAccidentStep4.this);

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										audioButton.getAnimation().cancel();
										audioButton.setAnimation(null);
										audioButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
										trashButton.setVisibility(View.VISIBLE);
										chronometer.stop();
										chronometer.setVisibility(View.GONE);
									}
								});

								recording = false;
							}
						}
						else
						{
							// Playback toggles between pause and play, and the icon always shows
							// the action the next tap will perform.
							if (manager.isPlaying())
							{
								manager.pauseAudio();

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										audioButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
									}
								});
							}
							else
							{
								manager.playAudio(audioButton, VehicleAccidentStep4.this);

								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										audioButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_pause));
									}
								});
							}
						}
					}
					else
					{
						// With any of the eight permissions missing, nothing is recorded or
						// played; the request is repeated and the error_audio toast is shown.
						ActivityCompat.requestPermissions(VehicleAccidentStep4.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, 1);

						if (toast != null)
						{
							toast.cancel();
						}
						toast = Toast.makeText(VehicleAccidentStep4.this, getString(R.string.error_audio), Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		photoContainer = findViewById(R.id.ll_photo);
		photoContainer.setFlexDirection(FlexDirection.ROW);
		// All eight permissions are asked for when the screen opens, and again when the check
		// finds any of them still missing.
		ActivityCompat.requestPermissions(VehicleAccidentStep4.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, 1);

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(VehicleAccidentStep4.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, 1);
		}
		contactLink = findViewById(R.id.tv_speak_liberty);
		contactLink.setOnClickListener(this);
		contactLink.setPaintFlags(contactLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		photoSizeText = findViewById(R.id.tv_photo_size);
		errorText = findViewById(R.id.tv_message_error);
		errorText.setText(getResources().getString(R.string.message_upload_photo));
		warningIcon = findViewById(R.id.iv_warning);
		warningIcon.setOnClickListener(this);
		// Runs after the views are bound, because the success dialog's protocolText and the
		// message text views are set only there.
		setupDialogs();

	}

	/**
	 * Creates six dialogs: the photo-source chooser, success, message, photo error, retry and
	 * delete. Later code only shows them or fills their text views, so protocolText, messageText,
	 * okButton and erroFoto stay null until this runs.
	 */
	public final void setupDialogs()
	{
		// Source chooser: tv_new opens the image chooser through openPhotoChooser, and tv_old
		// opens the gallery through the manager.
		dFoto = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dFoto.setCancelable(true);
		dFoto.setContentView(R.layout.dialog_image);
		TextView tv_new = dFoto.findViewById(R.id.tv_new);
		tv_new.setPaintFlags(tv_new.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_new.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dFoto.dismiss();
				openPhotoChooser();
			}
		});
		TextView tv_old = dFoto.findViewById(R.id.tv_old);
		tv_old.setPaintFlags(tv_old.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		tv_old.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dFoto.dismiss();
				manager.openGallery(VehicleAccidentStep4.this);
			}
		});

		// Not cancelable, so the only way out is iv_ok, which sets AccidentReport.finished and
		// closes this screen.
		successDialog = new Dialog(this, R.style.AppThemeDialog);
		successDialog.setCancelable(false);
		successDialog.setContentView(R.layout.dialog_vehicle_accident);
		protocolText = successDialog.findViewById(R.id.tv_number);
		ImageView iv_ok = successDialog.findViewById(R.id.iv_ok);
		iv_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				successDialog.dismiss();
				AccidentReport.finished = true;
				finish();
			}
		});

		dMessage = new Dialog(this, R.style.AppThemeDialog);
		dMessage.setCancelable(false);
		dMessage.setContentView(R.layout.dialog_message);
		messageText = dMessage.findViewById(R.id.tv_dialog_message);
		okButton = dMessage.findViewById(R.id.tv_ok);
		okButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dMessage.dismiss();
			}
		});
		// Uses the same layout as dMessage but is a separate instance with its own text view
		// erroFoto. Photo, upload and audio errors are shown here.
		erroFotoDialog = new Dialog(this, R.style.AppThemeDialog);
		erroFotoDialog.setCancelable(false);
		erroFotoDialog.setContentView(R.layout.dialog_message);
		erroFoto = erroFotoDialog.findViewById(R.id.tv_dialog_message);
		TextView ok = erroFotoDialog.findViewById(R.id.tv_ok);
		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				erroFotoDialog.dismiss();
			}
		});
		// Shown by the listener only when the error type is NO_CONNECTION; cancel just closes it
		// and leaves the screen usable.
		dRetry = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		dRetry.setCancelable(false);
		dRetry.setContentView(R.layout.dialog_message_two_button);

		TextView tv_cancel = dRetry.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dRetry.dismiss();

			}
		});

		TextView tv_try_again = dRetry.findViewById(R.id.tv_try_again);
		tv_try_again.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dRetry.dismiss();

				// Retry picks up where the send stopped: step 1 sends the accident again, and any
				// other step calls uploadNextFile.
				setUploading(true);
				if (manager.getSendStep() == 1)
				{
					manager.sendAccident(VehicleAccidentStep4.this);
				}
				else
				{
					manager.uploadNextFile(VehicleAccidentStep4.this);
				}
			}
		});

		// Shared by audio and photo deletion. The two-button layout's buttons are relabelled no
		// and yes, and pendingAction picks the branch.
		deleteDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		deleteDialog.setCancelable(false);
		deleteDialog.setContentView(R.layout.dialog_message_two_button);

		TextView btCancel = deleteDialog.findViewById(R.id.tv_cancel);
		btCancel.setText(getString(R.string.bt_no));
		btCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				deleteDialog.dismiss();
			}
		});

		TextView btConfirm = deleteDialog.findViewById(R.id.tv_try_again);
		btConfirm.setText(getString(R.string.bt_yes));
		btConfirm.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				deleteDialog.dismiss();
				if (pendingAction == 2)
				{
					resetAudio();
				}
				else
				{
					// The view and the manager's list are both updated, so the thumbnails and
					// getPhotos stay in step with each other.
					photoContainer.removeView(selectedView);
					manager.removePhoto(selectedView.getTag().toString());
					// Once the last photo is removed, the size text and the delete hint disappear;
					// otherwise the size message is refreshed for the remaining photos.
					if (manager.getPhotos().size() < 1)
					{
						photoSizeText.setVisibility(View.GONE);
						deleteMessageText.setVisibility(TextView.INVISIBLE);
					}
					else
					{
						photoSizeText.setVisibility(View.VISIBLE);
						photoSizeText.setText(Html.fromHtml(manager.getPhotoSizeMessage(VehicleAccidentStep4.this)));

					}
				}

			}
		});
		TextView messageBox = deleteDialog.findViewById(R.id.tv_dialog_message);
		messageBox.setText(getString(R.string.delete_file));

	}

	/**
	 * Returns the audio control to its record state: it stops any playback, shows the record icon,
	 * hides the trash button, clears the manager's recorded and playing flags, and deletes the
	 * audio file.
	 */
	public final void resetAudio()
	{
		if (manager.isPlaying())
		{
			manager.stopAudio();
		}
		audioButton.setImageDrawable(getResources().getDrawable(R.drawable.audio));
		trashButton.setVisibility(View.GONE);
		manager.setAudioRecorded(false);

		manager.setAudioPlaying(false);
		manager.deleteAudio();

	}

	/**
	 * d collects the dialog to show at the end. Branches that need no dialog return early, and
	 * every other branch assigns d before break.
	 */
	@Override
	public void onClick(View v)
	{
		Dialog d = null;
		switch (v.getId())
		{

			case R.id.iv_warning :
				messageText.setText(Html.fromHtml(getResources().getString(R.string.message_step4)));
				okButton.setText(getResources().getString(R.string.bt_Ok_2));
				d = dMessage;
				break;
			case R.id.tv_speak_liberty :
				manager.openContact(this);
				return;
			case R.id.bt_next_step_4 :
				// A report needs either a description or an audio file; photos alone do not allow
				// sending.
				if (descriptionEdit.getText().toString().equals("") && manager.getAudioFile() == null)
				{
					messageText.setText(getResources().getString(R.string.message_empty_description_accident));
					okButton.setText(getResources().getString(R.string.bt_Ok));
					d = dMessage;
				}
				else
				{
					setUploading(true);
					AccidentReport.accident.setDescription(descriptionEdit.getText().toString());
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(getResources().getString(R.string.message_send_va));
					sending = true;
					processing = true;
					// Ends a running recording or pauses playback before sending, so neither runs
					// during the send.
					stopPlayback();

					manager.sendAccident(this);
					return;
				}
				break;
			case R.id.iv_photo :
				classRestored = false;
				// Allows at most eight photos: with eight already in the list, the photo_error
				// message replaces the source chooser.
				if (manager.getPhotos().size() < 8)
				{
					d = dFoto;
				}
				else
				{
					erroFoto.setText(getString(R.string.photo_error));
					d = erroFotoDialog;
				}
				break;
			case R.id.iv_trash :
				pendingAction = 2;
				d = deleteDialog;
				break;
			default :
				return;

		}

		d.show();
	}

	/**
	 * Request code 1 with RESULT_OK adds one photo. A camera result carries no data Uri, so the
	 * manager's stored image Uri is used; a picked image carries its Uri, which becomes the stored
	 * Uri. Result code 98 adds a photo whose path comes in the ImageUri extra.
	 */
	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		// While classRestored is true, camera results are skipped. onRestoreInstanceState has
		// already added the camera's image Uri and rebuilt the thumbnails. A picked image returns
		// its Uri and is still added.
		if (classRestored == true && (data == null || data.getData() == null))
		{
			return;
		}
		if (requestCode == 1 && resultCode == Activity.RESULT_OK)
		{
			if (data != null)
			{
				Uri selectedImageUri = data.getData();
				computeThumbnailSize();
				try
				{

					// Data without a Uri is handled like a camera result, using the Uri the
					// manager stored when the chooser opened.
					if (selectedImageUri == null)
					{
						selectedImageUri = manager.getImageUri();
						manager.getPhotos().add(selectedImageUri.toString());
						String filePath = manager.getFilePath(selectedImageUri, VehicleAccidentStep4.this);
						// The thumbnail is cut from the full decoded file to the tparams size,
						// then rotated by the manager using the file at filePath.
						Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), tparams.width, tparams.height);
						Bitmap rotatebitmap = manager.rotateBitmap(bitmap, filePath);
						addPhotoView(selectedImageUri, rotatebitmap);
						updatePhotoSizeText();
					}
					else
					{
						// Stored so that the catch block below can remove this same Uri through
						// getImageUri if the thumbnail fails.
						manager.setImageUri(selectedImageUri);
						manager.getPhotos().add(selectedImageUri.toString());
						String filePath = manager.getFilePath(selectedImageUri, VehicleAccidentStep4.this);

						Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), tparams.width, tparams.height);
						Bitmap rotatebitmap = manager.rotateBitmap(bitmap, filePath);
						addPhotoView(selectedImageUri, rotatebitmap);
						updatePhotoSizeText();
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A photo that can't be shown is taken out of the list again, so it is not sent
					// without a thumbnail.
					manager.removePhoto(String.valueOf(manager.getImageUri()));
					Toast.makeText(this, getString(R.string.error_image_gallery), Toast.LENGTH_SHORT).show();
				}
			}

			else
			{

				// No data at all: again the manager's stored Uri holds the captured image.
				computeThumbnailSize();
				try
				{
					Uri selectedImageUri = manager.getImageUri();
					manager.getPhotos().add(selectedImageUri.toString());
					String filePath = manager.getFilePath(selectedImageUri, VehicleAccidentStep4.this);

					Bitmap bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), tparams.width, tparams.height);
					Bitmap rotatebitmap = manager.rotateBitmap(bitmap, filePath);
					addPhotoView(selectedImageUri, rotatebitmap);
					updatePhotoSizeText();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A photo that can't be shown is taken out of the list again, so it is not sent
					// without a thumbnail.
					manager.removePhoto(String.valueOf(manager.getImageUri()));
					Toast.makeText(this, getString(R.string.error_image_gallery), Toast.LENGTH_SHORT).show();
				}

			}
		}
		else if (resultCode == 98)
		{

			computeThumbnailSize();
			// Here the bitmap comes from the manager's image loader instead of decodeFile, and it
			// is not rotated.
			String imagePath = data.getExtras().getString("ImageUri");
			updatePhotoSizeText();
			Uri selectedImageUri = Uri.parse(imagePath);
			manager.getPhotos().add(imagePath);
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(manager.getImageLoader(VehicleAccidentStep4.this).loadBitmap(imagePath), tparams.width, tparams.height);
			addPhotoView(selectedImageUri, bitmap);
			updatePhotoSizeText();

		}
	}

	public void openPhotoChooser()
	{
		// Asks for the permissions again before the chooser opens, then lets the manager start the
		// image chooser with the choose_photo title.
		ActivityCompat.requestPermissions(VehicleAccidentStep4.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, 1);

		manager.openImageChooser(getString(R.string.choose_photo), this);

	}

	/**
	 * Rebuilds the photo list and thumbnails after the activity is recreated. It runs only once
	 * while classRestored stays set. The thumbnails are redrawn only when a saved image Uri
	 * exists.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (classRestored == true)
		{
			return;
		}
		classRestored = true;
		ArrayList<String> photoFile = savedInstanceState.getStringArrayList("ListPhotos");
		if (photoFile != null)
		{
			// The saved list replaces the manager's list. When nothing was saved, an empty local
			// list is used only for the check below.
			manager.setPhotos(photoFile);
		}
		else
		{
			photoFile = new ArrayList<String>();
		}

		Uri selectedImageUri = savedInstanceState.getParcelable("uri");
		if (selectedImageUri != null)
		{
			// The container is emptied first, so that every thumbnail re-added by the loop appears
			// once.
			photoContainer.removeAllViews();
			manager.setImageUri(selectedImageUri);
			computeThumbnailSize();
			// addImageUri is called only when the saved Uri is not already the last entry. With
			// the list [a, b], a saved Uri b skips the call, while a saved Uri c makes it.
			if (photoFile.size() == 0 || !photoFile.get(photoFile.size() - 1).equals(selectedImageUri.toString()))
			{
				manager.addImageUri();
			}
			photoSizeText.setText(Html.fromHtml(manager.getPhotoSizeMessage(this)));
			photoSizeText.setVisibility(View.VISIBLE);
			ArrayList<String> strlist = manager.getPhotos();
			// Each entry is first decoded from its file path and rotated. If that throws, the
			// image loader's bitmap is used unrotated.
			for (int i = 0; i < strlist.size(); i++)
			{
				Uri selectedImagemUri = Uri.parse(strlist.get(i));
				Bitmap bitmap = null;
				String filePath = manager.getFilePath(selectedImagemUri, VehicleAccidentStep4.this);
				try
				{
					Bitmap photoBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), tparams.width, tparams.height);
					bitmap = manager.rotateBitmap(photoBitmap, filePath);
				}
				catch (Exception e)
				{
					bitmap = ThumbnailUtils.extractThumbnail(manager.getImageLoader(VehicleAccidentStep4.this).loadBitmap(strlist.get(i)), tparams.width, tparams.height);
				}

				addPhotoView(selectedImagemUri, bitmap);

			}
		}

	}

	/**
	 * Saves the two keys that onRestoreInstanceState reads: the photo list and the manager's
	 * current image Uri, which can be a camera target not yet added to the list.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		outState.putStringArrayList("ListPhotos", manager.getPhotos());
		outState.putParcelable("uri", manager.getImageUri());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Coming back to this screen ends any running recording and pauses playback, leaving the
	 * button on the play icon.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			if (manager != null)
			{
				stopPlayback();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles two separate cases keyed on hasAudio. With no audio file, a running recording is
	 * stopped and its controls reset. With one, playing audio is paused. It is called before
	 * sending, on resume and on destroy.
	 */
	public void stopPlayback()
	{
		try
		{

			if (manager.hasAudio() == false)
			{
				if (recording == true)
				{
					manager.stopRecording(this);
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								audioButton.getAnimation().cancel();
								audioButton.setAnimation(null);
								audioButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
								trashButton.setVisibility(View.VISIBLE);
								chronometer.stop();
								chronometer.setVisibility(View.GONE);

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
					// Set after the runnable is posted but before it runs; the flag does not
					// depend on the UI reset succeeding.
					recording = false;
				}
			}
			else
			{
				if (manager.isPlaying() == true)
				{
					manager.pauseAudio();
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								audioButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_play));
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		try
		{
			if (manager != null)
			{
				stopPlayback();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Adds one tappable thumbnail. Its tag holds the Uri that the delete dialog later turns into
	 * the string for removePhoto, and pendingAction 1 routes that dialog to photo deletion.
	 */
	public final void addPhotoView(final Uri uri, Bitmap bitmap)
	{
		ImageView thumb = new ImageViewCustom(this);
		thumb.setTag(uri);
		thumb.setPadding(20, 20, 20, 20);
		thumb.setImageBitmap(bitmap);
		thumb.setLayoutParams(tparams);
		thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		thumb.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				pendingAction = 1;
				selectedView = view;
				deleteDialog.show();
			}
		});
		// Any photo on screen makes the delete hint visible.
		deleteMessageText.setVisibility(TextView.VISIBLE);
		photoContainer.addView(thumb);
	}

	/**
	 * Shows the manager's photo size message, parsed as HTML, under the thumbnails.
	 */
	public void updatePhotoSizeText()
	{
		photoSizeText.setText(Html.fromHtml(manager.getPhotoSizeMessage(this)));
		photoSizeText.setVisibility(View.VISIBLE);

	}

	/**
	 * The field is set at once on the calling thread, but the runnable reads it only when it runs.
	 * Two quick calls therefore both apply the later value.
	 */
	public final void setUploading(final boolean status)
	{
		this.uploading = status;
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (uploading)
				{
					loadingLayout.setVisibility(View.VISIBLE);
					contentScroll.setVisibility(View.GONE);
				}
				else
				{
					loadingLayout.setVisibility(View.GONE);
					contentScroll.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Back is ignored while a send is in progress, so the screen stays until the send ends in
	 * success or failure.
	 */
	@Override
	public void onBackPressed()
	{
		if (sending == false)
		{
			super.onBackPressed();
		}

	}

	/**
	 * Computes the size for thumbnails, four to a row, from the display width.
	 */
	public final void computeThumbnailSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int widthDisplay = dm.widthPixels; // available space for photos

		int thumbWidthSize = widthDisplay / 4; // leaves space to the next photo
		double margins = getResources().getDimension(R.dimen.margin_default_2) * 2.0F;
		// Worked example: a width of 1080 gives 270 per slot. With margin_default_2 at 16 px,
		// margins is 32, and 32 / 2.5 = 12.8 truncates to 12. thumbWidth is then 258, and
		// thumbHeight is 270 + 135 = 405.
		thumbWidth = thumbWidthSize - (int) (margins / 2.5);
		thumbHeight = thumbWidthSize + widthDisplay / 8;

		tparams = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);

	}

	/**
	 * Resets the base to the current elapsed time, so the chronometer counts from the start of
	 * this recording rather than continuing from an earlier one.
	 */
	public final void startTimer()
	{
		chronometer.setBase(SystemClock.elapsedRealtime());
		chronometer.start();
	}

}
