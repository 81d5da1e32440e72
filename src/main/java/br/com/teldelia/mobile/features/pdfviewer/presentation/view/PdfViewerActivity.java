/*
 * Fetches a PDF for a contract, shows it in an in-page viewer and lets the user share it as a
 * file. onCreate reads the contract number, builds the ViewModel over a repository and use case,
 * starts observing and requests the PDF. The LOAD_PDF state hands over a Base64 string that
 * loadPdf decodes for display and keeps in base64Pdf. The share button is wired only inside
 * loadPdf, so sharePdf always finds that string set. It writes the string to a temporary cache
 * file and offers the file through the system chooser.
 */
package br.com.teldelia.mobile.features.pdfviewer.presentation.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.view.custom.ButtonViewCustom;

import base.BaseActivity;

import pdfviewmodel.PdfViewerViewModel;
import pdfviewmodel.PdfViewerViewModelImpl;

import com.github.barteksc.pdfviewer.PDFView;

import core.ActivityContext;

import pdffactory.PdfViewerViewModelFactory;

import apiservice.ApiServiceFactory;

import apirepository.ApiRepository;

import pdfmodel.PdfResult;

import pdfusecase.PdfUseCase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PdfViewerActivity extends BaseActivity {

    /**
     * Base64 text of the loaded document; loadPdf sets it and writeTempPdf decodes it again when
     * sharing.
     */
    private String base64Pdf;
    private PDFView pdfView;
    private ButtonViewCustom shareButton;
    private int contract;
    private ProgressBar progressBar;
    private ConstraintLayout contentLayout;

    private PdfViewerViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        setActionBarTitle(getResources().getString(R.string.title_action_bar_8));

        // A missing extra falls back to 0, which is passed to loadPdf unchanged.
        contract = getIntent().getIntExtra("contract", 0);

        // Bind Views
        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.ll_content);

        // Repository, UseCase and ViewModel
        ActivityContext activityContext = new ActivityContext(this);
        ApiRepository baseRepository = new ApiRepository(ApiServiceFactory.create(PdfViewerActivity.this), activityContext);

        PdfUseCase pdfUseCase = new PdfUseCase(baseRepository);

        ViewModelProvider.Factory mFactory = new PdfViewerViewModelFactory(pdfUseCase);
        viewModel = new ViewModelProvider(this, mFactory).get(PdfViewerViewModelImpl.class);


        observeState();
        viewModel.loadPdf(contract);

    }

    private void observeState() {
        viewModel.getState().observe(this, state -> {

            switch (state) {
                case LOADING:
                    showLoading(state.isLoading());
                    break;

                case LOAD_PDF:
                    loadPdf(state.getPdfResult());
                    break;
            }
        });
    }

    private void loadPdf(PdfResult pdfResult) {
        base64Pdf = pdfResult.getBase64();
        pdfView = findViewById(R.id.pdfView);
        shareButton = findViewById(R.id.btn_share);

        // Decodificar a string Base64 em bytes
        byte[] decodedBytes = java.util.Base64.getDecoder().decode(base64Pdf);

        // Converter bytes para InputStream
        ByteArrayInputStream inputStream = new ByteArrayInputStream(decodedBytes);

        // Carregar o conteúdo do InputStream no PDFView
        pdfView.fromStream(inputStream).load();


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePdf();
            }
        });
    }

    private void showLoading(boolean visible) {
        if(visible) {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    private void sharePdf() {
        File file = writeTempPdf(base64Pdf);
        if (file == null) {
            showErrorMessage("Erro ao processar requisição. Por favor tente novamente");
            return;
        }
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app that can serve the cache directory; the resulting content URI lets
        // the receiving app read the file without a raw path.
        Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Grants the chosen app temporary read access to the URI; without it the receiver cannot
        // open the file.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Compartilhar PDF"));
    }

    private File writeTempPdf(String base64) {
        byte[] pdfAsBytes = Base64.decode(base64, Base64.DEFAULT);
        try {
            // createTempFile adds a unique part to the "temp" prefix, so each share writes a new
            // file in the cache directory instead of overwriting the previous one.
            File file = File.createTempFile("temp", ".pdf", getCacheDir());
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(pdfAsBytes);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
