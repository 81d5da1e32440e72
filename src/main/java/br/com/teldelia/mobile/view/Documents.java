/*
 * Shows a screen where the user picks photos from the gallery or camera, sees them in a grid,
 * deletes selected ones and uploads them, with a limit of five documents. onCreate wires the views
 * and builds a DocumentManager whose listener receives onSuccess and onError; both post their work
 * to the UI thread and branch on the manager's current operation (LOAD, RELOAD, UPLOAD or DELETE).
 * Each user action first calls setLoading(true) and then starts a manager call, and the callback
 * turns loading off and either rebuilds the grid or shows a dialog. Shared state lives in the
 * flags loading, finishOnDismiss and backBlocked, and in the static skipActivityResult. Dialogs
 * and views must exist before loadDocuments runs, because its callbacks use them.
 */
package br.com.teldelia.mobile.view;

import listener.DocumentOperationListener;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.view.custom.ButtonViewCustom;
import br.com.teldelia.mobile.view.custom.ExpandableGridViewNoScroll;
import br.com.teldelia.mobile.view.custom.ImageViewCustom;
import br.com.teldelia.mobile.view.custom.TextViewCustom;

import base.BaseActivity;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

import adapter.DocumentGridAdapter;

import manager.DocumentManager;

/**
 * Tela de envio de fotos e documentos
 */
public class Documents extends BaseActivity implements View.OnClickListener {

    /** ID's do request code */
    private final static int REQUEST_IMAGE_SELECT = 1;
    /**
     * Static, so every instance of this screen shares it; while true, onActivityResult drops
     * picker results. This class only ever sets it to false, in onCreate and before each photo
     * pick.
     */
    public static boolean skipActivityResult = false;

    /** Gerenciador de documentos */
    public DocumentManager documentManager;

    /** Tamanho de cada item da grid */
    public int itemWidth, itemHeight;

    /** Interface de comunicacao entre a grid e a tela */
    public DocumentGridAdapter.CountChangeListener countListener;

    /** Adaptador do grid */
    public DocumentGridAdapter documentsAdapter;

    /** Componentes de dialogo */
    public Dialog warningDialog, messageDialog, retryDialog, deleteConfirmDialog, uploadResultDialog;

    /** Componentes de tela */
    public ExpandableGridViewNoScroll documentsGrid;
    /**
     * The delete button is visible only while the adapter reports a count above zero through
     * countListener.
     */
    public ImageViewCustom deleteButton, addPhotoButton;
    /**
     * Hidden after any successful operation that leaves five or more documents in the manager's
     * list.
     */
    public ButtonViewCustom sendButton;
    /**
     * This view and the OK button below belong to warningDialog, not to the screen, and their
     * texts are set each time the warning is shown.
     */
    public TextView dialogMessageView;
    public TextView dialogOkButton;
    /**
     * Shows the manager's size message as rendered HTML; it is visible only while the list has
     * documents or after a photo is added.
     */
    public TextView photoSizeView;
    /**
     * Belongs to messageDialog and is reused for every error text, so each caller sets it just
     * before show().
     */
    public TextView errorMessageView;
    /**
     * On the screen itself: shows progress text while an upload or delete runs and is hidden by
     * onSuccess.
     */
    public TextView messageErrorView;

    /**
     * Belongs to uploadResultDialog and holds the success text for both upload and delete.
     */
    public TextView uploadMessageView;

    /**
     * setLoading switches between this layout and the content and footer layouts below.
     */
    public LinearLayout loadingLayout;
    public LinearLayout contentLayout;

    /**
     * Hidden together with the content while loading, so the buttons can't be tapped during an
     * operation.
     */
    public LinearLayout footerLayout;
    /**
     * Underlined in onCreate and routed to the manager when tapped.
     */
    public TextViewCustom speakLibertyLink;

    /** Flags da classe (true = habilitado; false = desabilitado) */
    public boolean loading, finishOnDismiss, backBlocked;

    /**
     * Kept so that a new permission toast can cancel the previous one and repeated taps don't
     * queue toasts.
     */
    public Toast currentToast;

    /**
     * Selecionar a imagem do documento
     *
     * @param selectedImage
     *         Resultado da ação de selecionar uma imagem
     */
    public final void handleSelectedImage(Uri selectedImage) {

        // Any exception from resolving the path or building the document ends in the same toast as
        // a null path. If it is thrown before addDocument, the grid stays unchanged.
        try {

            String picturePath = documentManager.getImagePath(selectedImage, this);

            // A null path means the manager could not map the URI to a file, so nothing is added.
            if(picturePath == null) {
                Toast.makeText(this, getString(R.string.error_image_gallery), Toast.LENGTH_SHORT).show();
            } else {
                // The five-document limit is not checked here; onClick checks it before the
                // chooser opens. notifyDataSetChanged makes the grid redraw with the new item.
                documentsAdapter.addDocument(documentManager.createDocument(picturePath));
                documentsAdapter.notifyDataSetChanged();

                photoSizeView.setVisibility(View.VISIBLE);
                // The size message is HTML, so it is rendered with Html.fromHtml rather than shown
                // as raw markup.
                photoSizeView.setText(Html.fromHtml(documentManager.getPhotosSizeMessage(this)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_image_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Metodo para criar os dialogos
     */
    public final void setupDialogs() {

        // Non-cancelable, so only its OK button can close it.
        uploadResultDialog = new Dialog(this, R.style.AppThemeDialog);
        uploadResultDialog.setCancelable(false);
        uploadResultDialog.setContentView(R.layout.dialog_upload_document);

        uploadMessageView = uploadResultDialog.findViewById(R.id.tv_message_documents);

        ImageView okButton = uploadResultDialog.findViewById(R.id.iv_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After an upload or delete succeeds, OK reloads the documents. The LOAD/RELOAD
                // success branch then rebuilds the grid from the manager's new list.
                uploadResultDialog.dismiss();

                //Configura o carregamento para true
                setLoading(true);

                // Recarrega os documentos
                documentManager.loadDocuments(Documents.this);
            }
        });

        // Uses the same layout as messageDialog but is a separate instance, so error texts never
        // overwrite the warning text.
        warningDialog = new Dialog(this, R.style.AppThemeDialog);
        warningDialog.setCancelable(false);
        warningDialog.setContentView(R.layout.dialog_message);

        dialogMessageView = warningDialog.findViewById(R.id.tv_dialog_message);
        dialogOkButton = warningDialog.findViewById(R.id.tv_ok);
        dialogOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                warningDialog.dismiss();

                // finishOnDismiss is set to true only by a load or reload error. It is cleared
                // before finish() so the flag doesn't carry over.
                if (finishOnDismiss) {
                    finishOnDismiss = false;
                    finish();
                }
            }
        });

        messageDialog = new Dialog(this, R.style.AppThemeDialog);
        messageDialog.setCancelable(false);
        messageDialog.setContentView(R.layout.dialog_message);
        errorMessageView = messageDialog.findViewById(R.id.tv_dialog_message);
        TextView okMessageView = messageDialog.findViewById(R.id.tv_ok);
        okMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();

                // Same rule as the warning dialog: a failed load closes the screen once the user
                // confirms.
                if (finishOnDismiss) {
                    finishOnDismiss = false;
                    finish();
                }
            }
        });

        retryDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        retryDialog.setCancelable(false);
        retryDialog.setContentView(R.layout.dialog_message_two_button);

        TextView cancelMessageView = retryDialog.findViewById(R.id.tv_cancel);
        cancelMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
            }
        });
        TextView tryAgainView = retryDialog.findViewById(R.id.tv_try_again);
        tryAgainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryDialog.dismiss();
                setLoading(true);
                finish();
            }
        });

        // Reuses the two-button layout; the button labels are changed from their defaults to No
        // and Yes below.
        deleteConfirmDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        deleteConfirmDialog.setCancelable(false);
        deleteConfirmDialog.setContentView(R.layout.dialog_message_two_button);

        TextView cancelDeleteMessageView = deleteConfirmDialog.findViewById(R.id.tv_cancel);
        // tv_cancel acts as the No button and only closes the dialog.
        cancelDeleteMessageView.setText(getString(R.string.bt_no));
        cancelDeleteMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteConfirmDialog.dismiss();
            }
        });


        TextView okDeleteMessageView = deleteConfirmDialog.findViewById(R.id.tv_try_again);
        okDeleteMessageView.setText(getString(R.string.bt_yes));
        okDeleteMessageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // The confirmation text is set once here because this dialog always asks the same
        // question.
        TextView messageView = deleteConfirmDialog.findViewById(R.id.tv_dialog_message);
        messageView.setText(getString(R.string.delete_file));
    }

    /**
     * Metodo para iniciar a exclusao da foto  e exibir loading ao usuario e aviso ao usuario
     */
    public final void startDeletePhoto() {
        // Loading and the progress text are shown before the delete starts. The listener's DELETE
        // branches later turn loading off and either show the result or the error.
        setLoading(true);
        messageErrorView.setVisibility(View.VISIBLE);
        messageErrorView.setText(getResources().getString(R.string.message_delete_photo));
        documentManager.deleteSelectedDocuments();
    }

    /**
     * Controlar a exibicao do loading na tela
     *
     * @param loading
     *         Exibe o loading (true = exibe, false = esconde)
     */
    public final void setLoading(boolean loading) {
        // The field is written before the Runnable is posted, and the Runnable reads the field
        // rather than the argument. For example, if setLoading(true) and then setLoading(false)
        // are called before the first Runnable runs, both Runnables see false and the content
        // stays visible.
        this.loading = loading;
        // runOnUiThread lets manager callbacks call this from a background thread; on the UI
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(Documents.this.loading) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    footerLayout.setVisibility(View.GONE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    footerLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // While the static flag is set, results are ignored, but super is still called below.
        if(!skipActivityResult) {
            // Only a successful result for the picker request is handled; a cancelled pick does
            // nothing.
            if (requestCode == REQUEST_IMAGE_SELECT && resultCode == Activity.RESULT_OK) {
                Uri selectedImage = imageReturnedIntent == null ? null : imageReturnedIntent.getData();

                // When the intent is null or has no data Uri, the Uri the manager kept for the
                // camera capture is used instead.
                if (selectedImage == null) {
                    selectedImage = documentManager.getCameraImageUri();
                }

                handleSelectedImage(selectedImage);
            }
        }

        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    @Override
    public void onBackPressed() {
        // While backBlocked is true, the back key is ignored. onError sets it to false.
        if (!backBlocked) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_warning:
                dialogMessageView.setText(Html.fromHtml(getResources().getString(R.string.message_step4)));
                dialogOkButton.setText(getResources().getString(R.string.bt_Ok_2));
                warningDialog.show();
                break;

            case R.id.iv_photo:
                // Cleared so that the result of the chooser opened below is processed.
                skipActivityResult = false;
                // Up to four documents a new photo can be added; with five, the photo_error_five
                // dialog is shown instead.
                if(documentManager.getDocuments().getDocumentsData().size() < 5) {
                    // Only read storage, write storage and camera are checked here, although
                    // onCreate asks for more permissions.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        documentManager.showImageChooser(getString(R.string.choose_photo), this);
                    } else {
                        // Cancels the previous toast so that rapid taps show just one message.
                        if (currentToast != null) {
                            currentToast.cancel();
                        }
                        currentToast = Toast.makeText(this, getString(R.string.error_camera), Toast.LENGTH_SHORT);
                        currentToast.show();
                    }
                } else {
                    errorMessageView.setText(getString(R.string.photo_error_five));
                    messageDialog.show();
                }
                break;

            case R.id.iv_delete:
                startDeletePhoto();
                break;

            case R.id.bt_send:
                // Sending needs at least one document; an empty list shows none_picture_error.
                if(documentManager.getDocuments().getDocumentsData().size() > 0) {
                    setLoading(true);
                    messageErrorView.setVisibility(View.VISIBLE);
                    messageErrorView.setText(getResources().getString(R.string.message_upload_photo));
                    // The upload runs through the manager, and its UPLOAD callback branches end
                    // the loading state.
                    documentManager.uploadDocuments(this);
                } else {
                    errorMessageView.setText(getString(R.string.none_picture_error));
                    messageDialog.show();
                }
                break;

            case R.id.tv_speak_liberty:
                documentManager.openSpeakLiberty(this);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Adiciona o layout base da tela
        super.onCreate(savedInstanceState);

        //Adiciona o nome na actionbar
        setActionBarTitle(getString(R.string.title_action_bar_13));

        //Muda o SoftInputMode para esconder o teclado
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //Chama o layout da tela
        setContentView(R.layout.activity_documents);

        // Registra a tela atual no Analytics.
        firebaseAnalytics.setCurrentScreen(this, "Envio Fotos e Documentos", null);

        // The adapter calls this with its current count: above zero the delete button is shown,
        // and at zero it is hidden.
        countListener = new DocumentGridAdapter.CountChangeListener() {

            @Override
            public void onCountChanged(int count) {
                if (count > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            }
        };

        //Associa os objetos da view a variáveis da activity
        documentsGrid = findViewById(R.id.documents_grid_view);

        // The item size is derived from the screen width in pixels, using integer division.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // Two columns: half the width minus 2.5 margins. For example, with a width of 1080 and a
        // margin of 16 px, 540 − 40 gives 500.
        itemWidth = (width / 2) - (int) (getResources().getDimension(R.dimen.margin_default_2)* 2.5);
        // The height is three eighths of the width: with 1080, 270 + 135 gives 405.
        itemHeight = (width / 4) + (width / 8);

        // Inicializa as flags
        skipActivityResult = false;

        // Inicializa o gerenciador de documentos
        documentManager = new DocumentManager(new DocumentOperationListener() {

            // It may be called off the UI thread. The flags are cleared right away, and the views
            // are only touched inside the posted Runnable.
            @Override
            public void onError() {

                try {
                    backBlocked = false;
                    busy = false;

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                // Loading is turned off first so that the content shows behind the
                                // error dialog.
                                setLoading(false);

                                // The operation is read when the Runnable runs on the UI thread,
                                // not when onError was called. A load and a reload are handled
                                // alike and close the screen once the dialog is dismissed.
                                switch(documentManager.getOperation()) {
                                    case DocumentManager.LOAD:
                                    case DocumentManager.RELOAD:
                                        errorMessageView.setText(getString(R.string.error_get_document));
                                        finishOnDismiss = true;

                                        messageDialog.show();
                                        break;

                                    // The manager's own error message is used when there is one,
                                    // with a generic text otherwise; the screen stays open so the
                                    // user can retry.
                                    case DocumentManager.UPLOAD:
                                        if(documentManager.getError() == null) {
                                            errorMessageView.setText(R.string.error_upload_document);
                                        } else {
                                            errorMessageView.setText(documentManager.getError().getMessage());
                                        }

                                        finishOnDismiss = false;

                                        messageDialog.show();
                                        break;

                                    // A delete failure always shows the generic text and keeps the
                                    // screen open.
                                    case DocumentManager.DELETE:
                                        errorMessageView.setText(R.string.error_delete_document);
                                        finishOnDismiss = false;

                                        messageDialog.show();
                                        break;
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onSuccess() {

                try {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            try {
                                setLoading(false);
                                // Clears the upload or delete progress text, which only
                                // startDeletePhoto and the send click show.
                                messageErrorView.setVisibility(View.GONE);
                                switch (documentManager.getOperation()) {
                                    // A load and a reload rebuild the grid with a new adapter over
                                    // the manager's list. The delete button is hidden because no
                                    // item is selected in a fresh adapter.
                                    case DocumentManager.LOAD:
                                    case DocumentManager.RELOAD:
                                        deleteButton.setVisibility(View.GONE);

                                        if (documentManager.getDocuments().getDocumentsData().size() > 0) {
                                            photoSizeView.setVisibility(View.VISIBLE);
                                            photoSizeView.setText(Html.fromHtml(documentManager.getPhotosSizeMessage(Documents.this)));
                                        } else {
                                            photoSizeView.setVisibility(View.GONE);
                                        }

                                        // It is built over the list the manager returns, so that
                                        // later changes to the manager's documents go through the
                                        // adapter it shares.
                                        documentsAdapter = new DocumentGridAdapter(
                                                Documents.this,
                                                documentManager.getDocuments().getDocumentsData(),
                                                documentManager,
                                                countListener
                                               );
                                        documentsGrid.setAdapter(documentsAdapter);

                                        break;

                                    case DocumentManager.UPLOAD:
                                        uploadMessageView.setText(getString(R.string.success_upload_document));
                                        // The result dialog's OK reloads the documents, so the
                                        // grid is refreshed through the LOAD/RELOAD branch after
                                        // the upload.
                                        uploadResultDialog.show();

                                        break;

                                    case DocumentManager.DELETE:
                                        uploadMessageView.setText(getString(R.string.success_delete_document));
                                        uploadResultDialog.show();

                                        break;
                                }

                                // Runs after every operation. With 5 documents the send button is
                                // hidden, and with 4 it is shown.
                                if(documentManager.getDocuments().getDocumentsData().size() >= 5) {
                                    sendButton.setVisibility(View.GONE);
                                } else {
                                    sendButton.setVisibility(View.VISIBLE);
                                }
                            } catch(Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    });

                } catch(Exception exception) {
                    exception.printStackTrace();
                }
            }
        }, this, itemWidth, itemHeight);

        // An empty adapter gives the grid something to draw until the first successful load
        // replaces it.
        documentsAdapter = new DocumentGridAdapter(this, new ArrayList<>(), documentManager, countListener);

        documentsGrid.setAdapter(documentsAdapter);

        // These views are looked up after the manager is built but before loadDocuments, which is
        // the first call that can trigger callbacks using them.
        loadingLayout = findViewById(R.id.ll_loading);
        contentLayout = findViewById(R.id.ll_content);

        deleteButton = findViewById(R.id.iv_delete);
        // It starts hidden because no item has been counted yet.
        deleteButton.setVisibility(View.GONE);
        deleteButton.setOnClickListener(this);

        sendButton = findViewById(R.id.bt_send);
        sendButton.setOnClickListener(this);

        footerLayout = findViewById(R.id.ll_rodape);

        addPhotoButton = findViewById(R.id.iv_photo);
        addPhotoButton.setOnClickListener(this);

        // If any one of the eight permissions is missing, all eight are requested together. A
        // denial surfaces later, as the toast shown when a photo is picked.
        if(ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            }, REQUEST_IMAGE_SELECT);
        }

        photoSizeView = findViewById(R.id.tv_photo_size);
        messageErrorView = findViewById(R.id.tv_message_error);
        // This starting text is replaced before each operation shows the view.
        messageErrorView.setText(getResources().getString(R.string.message_upload_photo));

        speakLibertyLink = findViewById(R.id.tv_speak_liberty);
        speakLibertyLink.setOnClickListener(this);
        // ORing in the flag adds the underline without clearing the paint flags already set.
        speakLibertyLink.setPaintFlags(speakLibertyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // The dialogs must exist before loading starts, because both callbacks show them.
        setupDialogs();

        setLoading(true);

        // It starts the first load; onSuccess or onError then turns off the loading view set just
        // above.
        documentManager.loadDocuments(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
