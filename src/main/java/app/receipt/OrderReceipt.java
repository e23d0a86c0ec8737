/*
 * Draws an order ticket or a password-only slip onto an Android bitmap from React Native map data,
 * and returns it as Base64 PNG text. render sizes a white RGB_565 bitmap and resets the cursor to
 * 25. Unless OnlyPassword is set, it then runs the header, products, total and passwords steps in
 * that order. Each step draws at the current cursor and advances it, so moving a step shifts every
 * later block. tamanhoBobina picks between the wide (1) and narrow (0) layouts, and the barcode at
 * the end encodes the password or order-pad value.
 */
package app.receipt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.MultiFormatWriter;

public class OrderReceipt extends ReceiptRenderer {

    public OrderReceipt(ReadableMap data){
        super(data);
    }
    /**
     * Fixed draw order: each step starts at the cursorY the previous one left behind.
     */
    private void drawReceipt(Canvas canvas, ReadableMap receiptData){
        drawHeader(canvas, receiptData);
        drawProducts(canvas, receiptData);
        drawTotal(canvas, receiptData);
        drawPasswords(canvas, receiptData);
    }
    /**
     * Encodes the text as Code 39 and paints it pixel by pixel into a width-by-height bitmap,
     * black for set modules and white otherwise. It then draws that bitmap against the left edge
     * at offsetY. If encoding throws a WriterException the stack trace is printed and nothing is
     * drawn. The cursor is not moved here.
     */
    private void drawBarcode(String textToEncode, int width, int height, int offsetY, Canvas canvas){
        try {
            BitMatrix bitMatrix = new MultiFormatWriter().encode(textToEncode, BarcodeFormat.CODE_39, width, height);
            Bitmap barcodeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for(int x = 0; x < width; x++){
                for(int y = 0; y < height; y++){
                    barcodeBitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            canvas.drawBitmap(barcodeBitmap, 0, offsetY, centerPaint);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the total from the formaPagamento map and draws it on the same row as the TOTAL label.
     * A dashed separator follows, and the cursor moves 50 px in all.
     */
    private void drawTotal(Canvas canvas, ReadableMap receiptData){
        ReadableMap payment = receiptData.getMap("formaPagamento");
        String total = payment.getString("Total");

        canvas.drawText("TOTAL", margin, getCursorY(), leftPaint);
        // Right-aligned 10 px inside the right margin, e.g. ending at x = 580 − 29 − 10 = 541 on
        // wide paper.
        canvas.drawText(total, paperWidth - margin - 10, getCursorY(), rightPaint);
        setCursorY(getCursorY()+25);

        canvas.drawText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", paperWidth / 2, getCursorY(), centerPaint);

        setCursorY(getCursorY()+25);
    }

    /**
     * Header block for the two known paper sizes. Any other tamanhoBobina returns early, drawing
     * nothing and leaving the cursor where it was.
     */
    private void drawHeader(Canvas canvas, ReadableMap receiptData){
        ReadableMap header = receiptData.getMap("header");

        String nomeEmpresa = header.getString("Nome");
        String cnpj = header.getString("Cnpj");
        String ie = header.getString("Ie");
        String telefone = header.getString("Telefone");
        String endereco = header.getString("Endereco");
        int tamanhoBobina = receiptData.getInt("tamanhoBobina");

        // 1 is the wide layout and 0 the narrow one. The narrow case uses three more 25 px rows,
        // because IE and Telefone get separate centered rows and the disclaimer wraps to four
        // lines instead of two.
        switch (tamanhoBobina){
            case 1:
                setBold(true);
                setTextSize(22);
                // Each newline-separated piece of the company name gets its own 25 px row; the
                // address below is split the same way.
                String[] nomeMultiLinha = nomeEmpresa.split("\n");
                for (String linha: nomeMultiLinha) {
                    canvas.drawText(linha, paperWidth / 2, getCursorY(), centerPaint);
                    setCursorY(getCursorY() + 25);
                }
                setBold(false);
                canvas.drawText("CNPJ: " + cnpj,
                        paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("IE: " + ie, margin, getCursorY(), leftPaint);
                // IE starts at the left margin and Telefone starts at mid-width on the same row,
                // because leftPaint anchors text at its left end.
                canvas.drawText("Telefone: " + telefone, paperWidth / 2, getCursorY(), leftPaint);
                setCursorY(getCursorY() + 25);
                String[] enderecoMultiLinha = endereco.split("\n");
                for (String linha: enderecoMultiLinha) {
                    canvas.drawText(linha, margin, getCursorY(), leftPaint);
                    setCursorY(getCursorY() + 25);
                }
                // Leaves an empty 25 px row between the address and the title.
                setCursorY(getCursorY() + 25);
                setBold(true);
                canvas.drawText("REGISTRO DE PEDIDO", (paperWidth / 2) + 1, getCursorY() + 1, centerPaint);
                setBold(false);
                setCursorY(getCursorY() + 25);
                canvas.drawText("Não é válido como documento fiscal. Dirija-se", paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("à um caixa para efetuar o pagamento.", paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", paperWidth / 2, getCursorY(), centerPaint);
                break;
            case 0:
                setBold(true);
                setTextSize(22);
                String[] nomeMultiLinhaSlim = nomeEmpresa.split("\n");
                for (String linha: nomeMultiLinhaSlim) {
                    canvas.drawText(linha, paperWidth / 2, getCursorY(), centerPaint);
                    setCursorY(getCursorY() + 25);
                }
                setBold(false);
                canvas.drawText("CNPJ: " + cnpj,
                        paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("IE: " + ie,
                        paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("Telefone: " + telefone, paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                String[] enderecoMultiLinhaSlim = endereco.split("\n");
                for (String linha: enderecoMultiLinhaSlim) {
                    canvas.drawText(linha, margin, getCursorY(), leftPaint);
                    setCursorY(getCursorY() + 25);
                }
                setCursorY(getCursorY() + 25);
                setBold(true);
                canvas.drawText("REGISTRO DE PEDIDO", (paperWidth / 2) + 1, getCursorY() + 1, centerPaint);
                setBold(false);
                setCursorY(getCursorY() + 25);
                canvas.drawText("Não é válido como documento", paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("fiscal.", paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("Dirija-se à um caixa para", paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("efetuar o pagamento.", paperWidth / 2, getCursorY(), centerPaint);
                setCursorY(getCursorY() + 25);
                canvas.drawText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", paperWidth / 2, getCursorY(), centerPaint);
                break;
            default:
                return;
        }
        // Gap below the closing separator; the default return skips it.
        setCursorY(getCursorY()+25);
    }

    /**
     * Draws the password and the order-pad value in 40 px bold, each only when non-empty, then the
     * barcode. Both values come from the senhas map.
     */
    private void drawPasswords(Canvas canvas, ReadableMap receiptData){
        ReadableMap passwords = receiptData.getMap("senhas");
        String senha = passwords.getString("Senha");
        String comanda = passwords.getString("Comanda");

        setCursorY(getCursorY() + 25);
        setBold(true);
        setTextSize(40);
        if(senha.length() > 0){
            canvas.drawText("SENHA: " + senha, paperWidth / 2, getCursorY(), centerPaint);
            setCursorY(getCursorY() + 25);
        }

        // The extra 15 px applies only when both lines appear, giving 40 px between their
        // baselines.
        if(senha.length() > 0 && comanda.length() > 0){ setCursorY(getCursorY() + 15); }

        if(comanda.length() > 0){
            canvas.drawText("COMANDA: " + comanda, paperWidth / 2, getCursorY(), centerPaint);
            setCursorY(getCursorY() + 25);
        }

        // Restores the regular 22 px style before the barcode is drawn.
        setTextSize(22);
        setBold(false);
        // The barcode carries the password when there is one, otherwise the order-pad value. With
        // both empty it receives the empty string.
        String barcodeText = "";
        if(senha.length() > 0) {
            barcodeText = senha;
        } else if(comanda.length() > 0){
            barcodeText = comanda;
        }

        // The barcode spans the full paper width and is 70 px tall, with its top at the current
        // cursor. The cursor is not advanced past it.
        drawBarcode(barcodeText, paperWidth, 70, getCursorY(), canvas);
    }

    /**
     * Draws a Descrição/Qtd/Total heading row, then one row per product, an OBS row for each
     * non-empty note, and a closing separator.
     */
    private void drawProducts(Canvas canvas, ReadableMap receiptData){
        ReadableArray products = receiptData.getArray("produtos");
        int bobinaSize = receiptData.getInt("tamanhoBobina");

        canvas.drawText("Descrição", margin, getCursorY(), leftPaint);
        // The quantity column is right-aligned at x = 430 on wide paper and 318 on narrow; the row
        // loop below repeats the same choice.
        float xPosition = bobinaSize == 1 ? 430.0F : 318.0F;
        canvas.drawText("Qtd", xPosition, getCursorY(), rightPaint);
        canvas.drawText("Total", paperWidth - margin, getCursorY(), rightPaint);
        setCursorY(getCursorY()+25);
        for(int i = 0; i < products.size(); i++){
            ReadableMap product = products.getMap(i);
            String nome = product.getString("Descricao");
            String quantidade = product.getString("Quantidade");
            String total = product.getString("Total");
            String observacao = product.getString("Observacoes");

            // Add-on items are indented to twice the margin, e.g. 58 px instead of 29 on wide
            // paper.
            int xOffset = product.getBoolean("IsAdicional") ? margin * 2 : margin;
            canvas.drawText(nome, xOffset, getCursorY(), leftPaint);
            float qtdXOffset = bobinaSize == 1 ? 430.0F : 318.0F;
            canvas.drawText(quantidade, qtdXOffset, getCursorY(), rightPaint);
            canvas.drawText(total, paperWidth - margin, getCursorY(), rightPaint);
            setCursorY(getCursorY()+25);
            // A note adds a row at the double margin. render counts these rows when sizing the
            // bitmap.
            if(observacao.length() > 0){
                canvas.drawText("OBS: " + observacao, margin * 2, getCursorY(), leftPaint);
                setCursorY(getCursorY()+25);
            }
        }

        canvas.drawText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 25);
    }

    public String render(ReadableMap receiptData){
        Bitmap bitmap;
        // OnlyPassword skips the header, products and total, and draws just the password block on
        // a fixed 325 px bitmap.
        boolean onlyPassword = receiptData.getBoolean("OnlyPassword");
        int bobinaSize = receiptData.getInt("tamanhoBobina");
        if(!onlyPassword){
            ReadableArray products = receiptData.getArray("produtos");

            // The cursor restarts at 25 on each render, replacing the constructor's 50, so each
            // call begins from the same point.
            setCursorY(25);
            int noteCount = 0;
            // Counts an extra row for each note, add-ons included.
            for(int i = 0; i < products.size(); i++){
                ReadableMap product = products.getMap(i);
                if(product.getString("Observacoes").length() > 0){
                    noteCount++;
                }
            }
            // The base height covers the fixed blocks. Narrow paper gets 75 px more for its three
            // extra header rows.
            int bitmapSizeOffset = bobinaSize == 0 ? 700 : 625;
            // Example: 3 products with 1 note on wide paper give (3 + 1) × 25 + 625 = 725 px.
            bitmap = Bitmap.createBitmap(paperWidth,
                    (products.size() + noteCount) * 25 + bitmapSizeOffset,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            drawReceipt(canvas, receiptData);
        } else {
            bitmap = Bitmap.createBitmap(paperWidth,
                    325,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);

            setCursorY(25);
            drawPasswords(canvas, receiptData);
        }

        return toBase64(bitmap);
    }
}
