/*
 * Draws a product voucher onto an Android bitmap from React Native map data and returns it as
 * Base64 PNG text. render first sizes the bitmap from the item and note counts, then draws the
 * header, items and footer in that order, each advancing the shared cursor. render does not reset
 * cursorY, so drawing starts from the constructor's 50 px.
 */
package app.receipt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

public class VoucherReceipt extends ReceiptRenderer {

    public VoucherReceipt(ReadableMap data){
        super(data);
    }
    private void drawReceipt(Canvas canvas, ReadableMap receiptData){
        drawVoucherHeader(canvas, receiptData);
        drawItems(canvas, receiptData);
        drawFooter(canvas, receiptData);
    }

    /**
     * Company name and issue date are centered, with 30 px between them and 25 px after.
     */
    private void drawFooter(Canvas canvas, ReadableMap receiptData){
        setTextSize(22);

        ReadableMap footer = receiptData.getMap("footer");
        String empresa = footer.getString("nome");
        String dataEmissao = footer.getString("dataEmissao");

        canvas.drawText(empresa, paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 30);
        canvas.drawText(dataEmissao, paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 25);
    }

    /**
     * Bold title, then the document number, the disclaimer and a separator, one per 25 px row.
     * With the starting cursor of 50 they sit at baselines 50, 75, 100 and 125.
     */
    private void drawVoucherHeader(Canvas canvas, ReadableMap receiptData){
        setTextSize(22);

        String numeroPedido = receiptData.getString("numero");

        setBold(true);
        canvas.drawText("VALE PRODUTO", paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 25);
        setBold(false);
        canvas.drawText("Nº DOC. FISCAL: " + numeroPedido, paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 25);
        canvas.drawText("Não é válido como documento fiscal.", paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 25);
        canvas.drawText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY()+25);
    }

    /**
     * Main items are drawn in 26 px bold at the margin, and a non-empty obs goes on an extra row
     * in regular 22 px. Add-ons get a "+ " prefix at twice the margin and no note row, because obs
     * is read only for main items.
     */
    private void drawItems(Canvas canvas, ReadableMap receiptData){
        setTextSize(22);

        ReadableArray products = receiptData.getArray("produtos");
        for(int i = 0; i < products.size(); i++){
            ReadableMap product = products.getMap(i);
            String nome = product.getString("descricao");
            if(!product.getBoolean("isAdicional")){
                String observacao = product.getString("obs");

                setBold(true);
                setTextSize(26);
                canvas.drawText(nome, margin, getCursorY(), leftPaint);
                setTextSize(22);
                setBold(false);
                if(observacao.length() > 0){
                    setCursorY(getCursorY() + 25);
                    canvas.drawText(observacao, margin, getCursorY(), leftPaint);
                }
            } else {
                canvas.drawText("+ " + nome, margin * 2, getCursorY(), leftPaint);
            }

            // Every item ends with one 25 px step, so an item with a note takes two rows.
            setCursorY(getCursorY()+25);
        }

        canvas.drawText("- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -", paperWidth / 2, getCursorY(), centerPaint);
        setCursorY(getCursorY() + 25);
    }

    public String render(ReadableMap receiptData){
        ReadableArray products = receiptData.getArray("produtos");
        int noteCount = 0;
        for(int i = 0; i < products.size(); i++){
            ReadableMap product = products.getMap(i);
            // Counts only the notes drawItems will print: main items with a non-empty obs.
            if(!product.getBoolean("isAdicional") && product.getString("obs").length() > 0){
                noteCount++;
            }
        }

        // Example: two main items, one with a note, plus one add-on give (3 + 1) × 25 + 250 = 350
        // px. Drawing from 50 puts the date at baseline 305 and leaves the cursor at 330.
        Bitmap bitmap = Bitmap.createBitmap(paperWidth,
                (products.size() + noteCount) * 25 + 250,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        drawReceipt(canvas, receiptData);

        return toBase64(bitmap);
    }
}
