/*
 * Shows how to pay a contract's bill, either as a Pix QR code or as a boleto code to copy, and
 * links to the bill PDF. onCreate reads the contract, issuance, ciaCode and installment extras,
 * binds the views and builds the ViewModel over one repository with a QR-code use case and a
 * payment use case. It then starts observing and requests an installment payment when installment
 * is present, or an issuance payment otherwise. The UPDATE_VALUE state hands over the payment code
 * and value, and renderPayment chooses the Pix or boleto layout from the code text. The PDF button
 * and the LOAD_PDF state both open PdfViewerActivity with the contract as an int.
 */
package br.com.teldelia.mobile.features.qrcode.presentation.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import br.com.teldelia.mobile.R;
import br.com.teldelia.mobile.features.pdfviewer.presentation.view.PdfViewerActivity;
import br.com.teldelia.mobile.view.custom.ButtonViewCustom;

import base.BaseActivity;

import core.ActivityContext;

import com.google.zxing.common.BitMatrix;

import apiservice.ApiServiceFactory;

import apirepository.ApiRepository;

import qrcodemodel.PaymentData;

import qrcodeusecase.PaymentUseCase;
import qrcodeusecase.QRCodeUseCase;

import qrcodefactory.QRCodeViewModelFactory;

import qrcodeviewmodel.QRCodeViewModel;
import qrcodeviewmodel.QRCodeViewModelImpl;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.google.zxing.qrcode.QRCodeWriter;

public class QRCodeActivity extends BaseActivity {

    private QRCodeViewModel viewModel;
    private ButtonViewCustom copyCodeButton, pdfButton;

    private LinearLayout contentLayout, qrCodeLayout, firstLayout, secondLayout, infoLayout;

    private ProgressBar progressBar;
    private TextView valueText, codeText, pixInfoText, titleText;
    private TextView infoText;
    private ImageView infoIcon, qrCodeImage;
    /**
     * Mirrors the last flag passed to setLoading; it starts as true before any state arrives.
     */
    private boolean loading = true;

    private String contract, issuance, ciaCode, installment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        setActionBarTitle(getResources().getString(R.string.title_action_bar_8));

        contract = getIntent().getStringExtra("contract");
        issuance = getIntent().getStringExtra("issuance");
        ciaCode = getIntent().getStringExtra("ciaCode");
        installment = getIntent().getStringExtra("installment");

        System.out.println("=> contract" + contract + " ciaCode"+ ciaCode + " issuance" + issuance + " installment" + installment);

        progressBar = findViewById(R.id.progress_bar);
        contentLayout = findViewById(R.id.ll_content);
        copyCodeButton = findViewById(R.id.bt_copy_cod);
        pdfButton = findViewById(R.id.bt_pdf);
        valueText = findViewById(R.id.txt_value);
        codeText = findViewById(R.id.txt_code);
        infoText = findViewById(R.id.tv_info);
        infoIcon = findViewById(R.id.bt_info);
        qrCodeLayout = findViewById(R.id.ll_qrcode);
        qrCodeImage = findViewById(R.id.img_qrcode);
        firstLayout = findViewById(R.id.l1);
        secondLayout = findViewById(R.id.l2);
        infoLayout = findViewById(R.id.ll_info);
        pixInfoText = findViewById(R.id.tv_info_pix);
        titleText = findViewById(R.id.txt_title);

        // Repository, UseCase and ViewModel
        ActivityContext activityContext = new ActivityContext(this);
        ApiRepository baseRepository = new ApiRepository(ApiServiceFactory.create(QRCodeActivity.this), activityContext);
        QRCodeUseCase qrCodeUseCase = new QRCodeUseCase(baseRepository);
        PaymentUseCase paymentUseCase = new PaymentUseCase(baseRepository);

        ViewModelProvider.Factory mFactory = new QRCodeViewModelFactory(qrCodeUseCase, paymentUseCase);
        viewModel = new ViewModelProvider(this, mFactory).get(QRCodeViewModelImpl.class);

        observeState();

        System.out.println("=> contract" + contract + " ciaCode"+ ciaCode + " issuance" + issuance + "installment" + installment);

        // installment decides which request is made: with it, contract, 1 and installment go to
        // loadInstallmentPayment; without it, contract, ciaCode and issuance go to loadPayment.
        // Each extra is a String parsed with Integer.parseInt, so "1234" becomes 1234.
        if (installment != null) {
            System.out.println("=> Install not null");
            viewModel.loadInstallmentPayment(Integer.parseInt(contract), 1, Integer.parseInt(installment));
        } else {
            System.out.println("=> Install null");
            System.out.println("=> contract" + contract + " ciaCode"+ ciaCode + " issuance" + issuance);
            viewModel.loadPayment(Integer.parseInt(contract), Integer.parseInt(ciaCode), Integer.parseInt(issuance));
        }

        copyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies whatever the code text view currently shows, which renderPayment sets to
                // the payment code in both layouts.
                copyBarcode((String) codeText.getText());
            }
        });

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPdf();
            }
        });

        // The info icon toggles the code text: hiding the text resets the icon rotation to 0, and
        // showing it turns the icon 180 degrees.
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (codeText.getVisibility() == View.VISIBLE) {
                    infoIcon.setRotation(0);
                    codeText.setVisibility(View.GONE);
                } else {
                    infoIcon.setRotation(180);
                    codeText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * zxing is asked for a 512 by 512 matrix, and the bitmap takes the matrix's own width and
     * height. Each set cell becomes a black pixel and each unset cell a white one, which means
     * 262,144 setPixel calls at 512 by 512. A WriterException is printed and leaves the image
     * unchanged.
     */
    private void generateQrCode(String text) {
        QRCodeWriter writer = new QRCodeWriter();
        try {
            BitMatrix bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
                }
            }
            qrCodeImage.setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private void openPdf() {
        Intent i = new Intent(QRCodeActivity.this, PdfViewerActivity.class);
        // PdfViewerActivity reads this extra with getIntExtra, so it must be sent as an int and
        // not as the String held here.
        i.putExtra("contract", Integer.parseInt(contract));

        startActivity(i);
    }

    private void setLoading(boolean loading) {
        this.loading = loading;

        if (loading) {
            progressBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }

    }

    private void copyBarcode(String barcode) {

        // The clip label is only a description; the clipboard content is the barcode text, and a
        // short toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", barcode);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(QRCodeActivity.this, "Código de barras copiado", Toast.LENGTH_SHORT).show();
    }

    private void observeState() {
        viewModel.getState().observe(this, state -> {

            // Uses the same enum-with-payload pattern; LOAD_PDF reuses openPdf, so the viewer
            // opens from either the button or this state.
            switch (state) {
                case LOADING:
                    setLoading(state.isLoading());
                    break;

                case UPDATE_VALUE:
                    renderPayment(state.getPaymentData());
                    break;

                case LOAD_PDF:
                    openPdf();
                    break;

                case ERROR:
                    showErrorMessage("Erro ao processar requisição. Por favor tente novamente");
                    break;
            }
        });
    }

    private void renderPayment(PaymentData paymentResult) {

        // A code containing "pix" is treated as a Pix payload and drawn as a QR code with the
        // boleto rows hidden; any other code shows the boleto rows and the code text. The check is
        // case-sensitive, so a code containing only "PIX" takes the boleto branch.
        if (paymentResult.getCode().contains("pix")) {
            codeText.setVisibility(View.GONE);
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            pixInfoText.setVisibility(View.VISIBLE);
            qrCodeLayout.setVisibility(View.VISIBLE);
            titleText.setText(R.string.pagar_com_pix);
            generateQrCode(paymentResult.getCode());
        } else {
            codeText.setVisibility(View.VISIBLE);
            qrCodeLayout.setVisibility(View.GONE);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            pixInfoText.setVisibility(View.GONE);
            titleText.setText(R.string.pagar_com_boleto);
        }

        // Both branches end by setting the same code and value, so the copy button works for Pix
        // as well; the value is prefixed with "R$ ", so 150.00 shows as "R$ 150.00".
        codeText.setText(paymentResult.getCode());
        valueText.setText("R$ " + paymentResult.getValue());
    }
}
