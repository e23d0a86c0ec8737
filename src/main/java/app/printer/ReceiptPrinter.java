package app.printer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.altania.e1.Comunicacao.ConnectionManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import ya.DeviceInfo;
import app.message.CfeReader;
import app.message.MessageField;
import app.message.MessageItem;
import app.message.NfceXmlReader;
import app.message.NoOpMessageHandler;
import models.PrinterModels;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;
import printer.EscPosCommands;
import printer.PrintUtils;

public class ReceiptPrinter {
    private static boolean consumerVia = false;
    private String document;

    protected final ConnectionManager connection;
    protected final int model;
    private final int lineWidth;
    private final int escCode;
    private final PrinterHelper printer;
    private ReceiptPrinter.LineSink sink;

    public ReceiptPrinter() {
        this(0, null, null);
    }

    protected ReceiptPrinter(int model, ConnectionManager connection, PrinterHelper printer) {
        this.connection = connection;
        this.printer = printer;
        this.model = model;
        PrinterModels printerModels = new PrinterModels();
        this.escCode = printerModels.getModelInfo(model).escCode;
        this.lineWidth = printerModels.getModelInfo(model).lineWidth;
    }

    private String formatValue(String value) {
        if (value == null) {
            return "";
        } else {
            value = value.replace('.', ',');
            if (value.length() > 6) {
                value = PrintUtils.insertAt(value, value.length() - 6, ".");
            }

            if (value.length() > 10) {
                value = PrintUtils.insertAt(value, value.length() - 10, ".");
            }

            return value;
        }
    }

    private int printLine(String line) {
        if (this.model == 12) {
            if (line.startsWith("\n")) {
                line = line.substring(1);
            }

            if (line.endsWith("\n")) {
                line = line.substring(0, line.length() - 1);
            }
        }

        return this.getSink().print(line);
    }

    private char[] buildHeader(int itemFormat) {
        BitSet flags = PrintUtils.toBitSet16(itemFormat);

        boolean condense = flags.get(8);
        boolean commodidade = flags.get(1);
        boolean simplificado = flags.get(2);

        String hdr = "C\u00f3digo        Descri\u00e7\u00e3o            \n             Qtde  UN   Vl Unit   Vl Total";
        if (condense) {
            if (commodidade) {
                hdr = "N   C\u00f3digo        Descri\u00e7\u00e3o        \n             Qtde  UN   Vl Unit   Vl Total";
            } else {
                hdr = "N   C\u00f3digo  Descri\u00e7\u00e3o              \n             Qtde  UN   Vl Unit   Vl Total";
            }
        } else if (simplificado ? !commodidade : !commodidade || simplificado) {
            hdr = "C\u00f3digo  Descri\u00e7\u00e3o                  \n             Qtde  UN   Vl Unit   Vl Total";
        }

        return hdr.toCharArray();
    }

    private char[] formatItem(MessageItem item, int mode) {
        String text = "";
        if (item instanceof NoOpMessageHandler) {
            NoOpMessageHandler satItem = (NoOpMessageHandler)item;
            text = satItem.getItemNumber() + " " + satItem.getCode() + " " + satItem.getDescription() + "\n";
            text = text + PrintUtils.padLeft(satItem.getQuantity() + " " + satItem.getUnit() + " X " + satItem.getUnitPrice() + " " + satItem.getTotal(), this.lineWidth, ' ', false);
            text = text + "\n";
        } else if (item instanceof MessageField) {
            MessageField nfceItem = (MessageField)item;
            String item_nro = "";
            String item_line1 = "";
            String item_line2 = "";
            String quantityIndent = "";
            double unitPrice = 0.0D;
            BitSet flags = PrintUtils.toBitSet16(mode);
            if (flags.get(8)) {
                if (flags.get(1)) {
                    item_nro = item_nro + PrintUtils.padRight(nfceItem.getItemNumber(), 3, ' ', true) + " ";
                    if (!nfceItem.getGtin().equals("SEM GTIN")) {
                        item_nro = item_nro + PrintUtils.padRight(nfceItem.getGtin(), 14, ' ', true);
                    } else {
                        item_nro = item_nro + PrintUtils.padRight(nfceItem.getCode(), 14, ' ', true);
                    }
                } else {
                    item_nro = item_nro + PrintUtils.padRight(nfceItem.getItemNumber(), 3, ' ', true) + " ";
                    item_nro = item_nro + PrintUtils.padRight(nfceItem.getCode(), 8, ' ', true);
                }
            } else if (flags.get(1)) {
                if (!nfceItem.getGtin().equals("SEM GTIN")) {
                    item_nro = item_nro + PrintUtils.padRight(nfceItem.getGtin(), 13, ' ', true) + " ";
                } else {
                    item_nro = item_nro + PrintUtils.padRight(nfceItem.getCode(), 13, ' ', true) + " ";
                }
            } else {
                item_nro = item_nro + PrintUtils.padRight(nfceItem.getCode(), 7, ' ', true) + " ";
            }

            if (flags.get(8)) {
                if (flags.get(1)) {
                    if (!flags.get(2)) {
                        item_line2 = item_line2 + PrintUtils.padRight(nfceItem.getDescription(), 23, ' ', true) + " ";
                        quantityIndent = "           ";
                    } else {
                        item_line2 = item_line1 + (nfceItem.getDescription() + "\n            ") + " ";
                        item_line1 = item_line1 + "";
                    }
                } else if (!flags.get(2)) {
                    item_line2 = item_line2 + PrintUtils.padRight(nfceItem.getDescription(), 29, ' ', true) + " ";
                    quantityIndent = "           ";
                } else {
                    item_line2 = item_line1 + (nfceItem.getDescription() + "\n            ") + " ";
                    item_line1 = item_line1 + "";
                }
            } else if (!flags.get(2)) {
                if (flags.get(1)) {
                    item_line2 = item_line2 + PrintUtils.padRight(nfceItem.getDescription(), 27, ' ', true) + " " + "\n             ";
                } else {
                    item_line2 = item_line2 + PrintUtils.padRight(nfceItem.getDescription(), 33, ' ', true) + " " + "\n             ";
                }
            } else {
                item_line1 = item_line1 + (nfceItem.getDescription() + "\n            ") + " ";
                item_line2 = item_line2 + "";
            }

            item_line2 = item_line2 + quantityIndent + PrintUtils.padLeft(nfceItem.getQuantity().replace(".", ","), quantityIndent.equals("") ? 5 : 7, ' ', true) + " ";
            item_line2 = item_line2 + PrintUtils.padRight(nfceItem.getUnit(), 3, ' ', true);

            try {
                unitPrice = Double.parseDouble(nfceItem.getUnitPrice());
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            }

            item_line2 = item_line2 + PrintUtils.padLeft(this.formatValue(PrintUtils.formatDecimal(unitPrice)), 9, ' ', true) + " ";
            item_line2 = item_line2 + PrintUtils.padLeft(this.formatValue(nfceItem.getTotal()), 10, ' ', true);
            item_line2 = item_line2 + "\n";
            text = item_nro + item_line1 + item_line2;
        }

        return text.toCharArray();
    }

    private Bitmap encodeBitmap(String content, BarcodeFormat format, int width, int height, Map<EncodeHintType, Object> hints) throws WriterException {
        if (hints != null) {
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);
        }

        long startEncode = System.currentTimeMillis();

        BitMatrix bitMatrix;
        try {
            bitMatrix = (new MultiFormatWriter()).encode(content, format, width, height, hints);
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            return null;
        }

        long endEncode = System.currentTimeMillis();
        long encodeTime = endEncode - startEncode;

        int bitMatrixWidth = bitMatrix.getWidth();
        int bitMatrixHeight = bitMatrix.getHeight();

        long startMatrix = System.currentTimeMillis();
        int[][] pixels = new int[bitMatrixHeight][bitMatrixWidth];

        int x;
        int y;
        for(y = 0; y < bitMatrixHeight; ++y) {
            for(x = 0; x < bitMatrixWidth; ++x) {
                pixels[y][x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        long endMatrix = System.currentTimeMillis();
        long matrixTime = endMatrix - startMatrix;

        long startScan = System.currentTimeMillis();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = 0;
        int maxY = 0;

        for(y = 0; y < bitMatrixHeight; ++y) {
            for(x = 0; x < bitMatrixWidth; ++x) {
                if (pixels[y][x] != Color.WHITE) {
                    if (x < minX) {
                        minX = x;
                    }

                    if (x > maxX) {
                        maxX = x;
                    }

                    if (y < minY) {
                        minY = y;
                    }

                    if (y > maxY) {
                        maxY = y;
                    }
                }
            }
        }

        long endScan = System.currentTimeMillis();
        long scanTime = endScan - startScan;

        int croppedWidth = maxX - minX + 1;
        int croppedHeight = maxY - minY + 1;
        long startRemoveMargin = System.currentTimeMillis();
        int[][] cropPixels = new int[croppedHeight][croppedWidth];
        int offsetY = 0;

        for(int croppedY = 0; minY < maxY + 1 && croppedY < croppedHeight; ++minY) {
            System.arraycopy(pixels[minY], minX, cropPixels[offsetY], 0, croppedWidth);
            ++offsetY;
            ++croppedY;
        }

        long endRemoveMargin = System.currentTimeMillis();
        long removeMarginTime = endRemoveMargin - startRemoveMargin;

        long startVector = System.currentTimeMillis();
        int[] pixelsVector = new int[croppedWidth * croppedHeight];

        for(int i = 0; i < croppedHeight; ++i) {
            System.arraycopy(cropPixels[i], 0, pixelsVector, i * croppedWidth, croppedWidth);
        }

        long endVector = System.currentTimeMillis();
        long vectorTime = endVector - startVector;

        long startBitmapCreation = System.currentTimeMillis();
        Bitmap qrBitmap = Bitmap.createBitmap(croppedWidth, croppedHeight, Bitmap.Config.ARGB_8888);
        qrBitmap.setPixels(pixelsVector, 0, croppedWidth, 0, 0, croppedWidth, croppedHeight);
        long endBitmapCreation = System.currentTimeMillis();
        long bitmapCreationTime = endBitmapCreation - startBitmapCreation;

        System.out.println("Tempo para codificar dados: " + encodeTime + " ms");
        System.out.println("Tempo para gerar matriz: " + matrixTime + " ms");
        System.out.println("Tempo para varrer matriz: " + scanTime + " ms");
        System.out.println("Tempo para remover margens: " + removeMarginTime + " ms");
        System.out.println("Tempo para gerar vetor: " + vectorTime + " ms");
        System.out.println("Tempo para gerar bitmap: " + bitmapCreationTime + " ms");

        long totalTimeCreateBarcode = encodeTime + matrixTime + scanTime + removeMarginTime + vectorTime + bitmapCreationTime;
        System.out.println("Tempo total (createBarcode): " + totalTimeCreateBarcode + " ms");

        return qrBitmap;
    }

    private String buildSeparator(boolean linhatraco) {
        ArrayList<Integer> SwiftModel = new ArrayList<>(Arrays.asList(15, 17, 18));

        StringBuilder separator = new StringBuilder(
                linhatraco ? "--8<----------------------------" : "--------------------------------");

        if (SwiftModel.contains(this.model)) {
            separator.append('\n');
        }

        return separator.toString();
    }

    private LineSink getSink() {
        return this.sink;
    }

    public int printCoupon(NfceXmlReader nfce, int indexCsc, String csc, int copies, int itemFormat) {
        BitSet flags = PrintUtils.toBitSet16(itemFormat);

        String header = (new String(nfce.formatEmitente(itemFormat, false))) + "\n";
        header = header + "Documento Auxiliar da Nota Fiscal de Consumidor Eletrônica";

        if (flags.get(3)) {
            this.printer.setAlignment(1);
            this.printer.printBitmap("logo.img", 1);
            this.printer.setAlignment(0);
        }

        this.printer.printText(header, 1, 1, 0);
        if (flags.get(6)) {
            this.printer.feed(PrinterHelper.LINE_FEED);
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
        } else {
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        if (copies > 1) {
            if (this.model == 12) {
                this.printer.resetStyle();
                this.printer.setAlignment(1);
                this.connection.readData(EscPosCommands.LINE_SPACING);
                this.connection.readData((new String(EscPosCommands.CODE_PAGE) + new String(new byte[]{(byte) this.escCode})).getBytes());

                this.connection.readData(EscPosCommands.INVERT_ON);
                printLine("   ");
                this.connection.readData(EscPosCommands.INVERT_OFF);
                this.connection.readData(EscPosCommands.BOLD_ON);
                printLine(" EMITIDA EM CONTINGÊNCIA ");
                this.connection.readData(EscPosCommands.BOLD_OFF);
                this.connection.readData(EscPosCommands.FONT_B);
                printLine("     Pendente de autorização     ");
                this.connection.readData(EscPosCommands.FONT_A);
                this.connection.readData(EscPosCommands.INVERT_ON);
                printLine("     ");
                this.connection.readData(EscPosCommands.INVERT_OFF);

            } else {
                this.printer.feed(PrinterHelper.SECTION_FEED);
                this.printer.resetStyle();
                this.printer.setAlignment(1);
                this.connection.readData(EscPosCommands.LINE_SPACING);
                this.connection.readData((new String(EscPosCommands.CODE_PAGE) + new String(new byte[]{(byte) this.escCode})).getBytes());

                this.connection.readData(EscPosCommands.INVERT_ON);
                printLine("   ");
                this.connection.readData(EscPosCommands.INVERT_OFF);
                this.connection.readData(EscPosCommands.BOLD_ON);
                printLine(" EMITIDA EM CONTINGÊNCIA ");
                this.connection.readData(EscPosCommands.BOLD_OFF);
                this.connection.readData(EscPosCommands.INVERT_ON);
                printLine("   ");
                this.connection.readData(EscPosCommands.FONT_B);
                printLine("     ");
                this.connection.readData(EscPosCommands.INVERT_OFF);
                printLine("     Pendente de autorização     ");
                this.connection.readData(EscPosCommands.INVERT_ON);
                printLine("     ");
                this.connection.readData(EscPosCommands.FONT_A);
            }
        }

        this.printer.feed(PrinterHelper.LINE_FEED);

        if (!flags.get(0)) {
            this.printer.printText(new String(this.buildHeader(itemFormat)), 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            if (flags.get(6)) {
                this.printer.printText(this.buildSeparator(false), 0, 0, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
            }

            String itensFormatado = "";

            for (int i = 0; i < nfce.getItens().size(); ++i) {
                itensFormatado = itensFormatado + new String(this.formatItem(nfce.getItens().get(i), itemFormat));
            }

            this.printer.resetStyle();
            this.printer.printText(itensFormatado, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        if (flags.get(6)) {
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        int numItens = nfce.getItens().size();
        char[] strQtItens = Integer.toString(numItens).toCharArray();
        String totalItens = PrintUtils.padRight("Qtde. total de itens", this.lineWidth - strQtItens.length, ' ', false) + new String(strQtItens);
        this.printer.printText("\n" + totalItens, 0, 1, 0);
        this.printer.feed(PrinterHelper.LINE_FEED);

        double valorDesconto = 0.0D;

        try {
            valorDesconto = Double.parseDouble(nfce.getValorDesconto());
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        double acrescimo = 0.0D;

        try {
            acrescimo = Double.parseDouble(nfce.getValorFrete()) + Double.parseDouble(nfce.getValorSeguro()) + Double.parseDouble(nfce.getValorOutros());
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        double valorTotal = 0.0D;

        try {
            valorTotal = Double.parseDouble(nfce.getValorProdutos());
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }

        String total = PrintUtils.concatNullSafe(PrintUtils.padLeft(nfce.formatAmount(PrintUtils.formatDecimal(valorTotal)), this.lineWidth - 14, ' ', false), "Valor Total R$");

        this.printer.printText(total, 0, 1, 0);
        this.printer.feed(PrinterHelper.LINE_FEED);
        String acrescimoStr;
        if (acrescimo > 0.0D) {
            acrescimoStr = PrintUtils.concatNullSafe(PrintUtils.padLeft(nfce.formatAmount(PrintUtils.formatDecimal(acrescimo)), this.lineWidth - 13, ' ', false), "Acréscimos R$");
            this.printer.printText(acrescimoStr, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        if (valorDesconto > 0.0D) {
            acrescimoStr = PrintUtils.concatNullSafe(PrintUtils.padLeft(nfce.formatAmount(PrintUtils.formatDecimal(valorDesconto)), this.lineWidth - 11, ' ', false), "Desconto R$");
            this.printer.printText(acrescimoStr, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        if (acrescimo > 0.0D || valorDesconto > 0.0D) {
            acrescimoStr = PrintUtils.concatNullSafe(PrintUtils.padLeft(nfce.formatAmount(nfce.getValorNota()), this.lineWidth - 17, ' ', false), "Valor a Pagar R$:");
            this.printer.printText(acrescimoStr, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        acrescimoStr = PrintUtils.padRight("FORMA DE PAGAMENTO", this.lineWidth - 13, ' ', false) + "VALOR PAGO R$";
        this.printer.printText(acrescimoStr, 0, 1, 0);
        this.printer.feed(PrinterHelper.LINE_FEED);

        this.connection.readData((new String(EscPosCommands.CODE_PAGE) + new String(new byte[]{(byte) this.escCode})).getBytes());

        for (int i = 0; i < nfce.getPagamentos().size(); ++i) {
            total = PrintUtils.concatNullSafe(PrintUtils.padLeft(nfce.formatAmount(PrintUtils.formatDecimal(nfce.getPagamentos().get(i).value)), this.lineWidth - nfce.getPagamentos().get(i).name.length(), ' ', false), nfce.getPagamentos().get(i).name);
            this.printer.printText(total, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        if (!nfce.getTroco().isEmpty()) {
            total = PrintUtils.concatNullSafe(PrintUtils.padLeft(nfce.formatAmount(nfce.getTroco()), this.lineWidth - 8, ' ', false), "Troco R$");
            this.printer.printText(total, 0, 1, 0);
        }

        if (flags.get(6)) {
            this.printer.feed(PrinterHelper.LINE_FEED);
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
        }

        this.printer.feed(PrinterHelper.LINE_FEED);

        if (flags.get(4)) {
            this.printer.printText("EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO\nSEM VALOR FISCAL", 1, 8, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        this.printer.printText("Consulte pela Chave de Acesso em\n", 1, 8, 0);

        String temp = nfce.getChaveAcesso() + "\n";
        this.printer.printText(temp, 1, 1, 0);
        this.printer.resetStyle();
        this.printer.feed(PrinterHelper.LINE_FEED);

        String sCnpjCpfEstrangeiro;
        if (!nfce.getCpfDestinatario().isEmpty()) {
            sCnpjCpfEstrangeiro = "CONSUMIDOR - CPF: " + nfce.getCpfDestinatario();
        } else if (!nfce.getCnpjDestinatario().isEmpty()) {
            sCnpjCpfEstrangeiro = "CONSUMIDOR - CNPJ: " + nfce.getCnpjDestinatario();
        } else if (!nfce.getIdEstrangeiro().isEmpty()) {
            sCnpjCpfEstrangeiro = "CONSUMIDOR Id. Estrangeiro: " + nfce.getIdEstrangeiro();
        } else {
            sCnpjCpfEstrangeiro = "CONSUMIDOR NÃO IDENTIFICADO";
        }

        String info = sCnpjCpfEstrangeiro + "|";
        if (!nfce.getNomeDestinatario().isEmpty()) {
            info = info + " - " + nfce.getNomeDestinatario();
        }

        info = info + "|";
        if (!nfce.getEnderecoDestinatario().isEmpty()) {
            info = info + " - " + nfce.getEnderecoDestinatario();
        }

        info = info + "|";

        info = info + "NFC-e No " + nfce.getNumeroNf() + "|" + "Série " + PrintUtils.padLeft(nfce.getSerie(), 3, '0', false);
        info = info + "|" + nfce.getDataEmissao();
        info = info + "|" + nfce.getProtocolo();
        info = info + "|" + nfce.getDataRecebimento();

        String[] pinfo = info.split("\\|", -1);

        this.printer.setAlignment(1);
        this.connection.readData(EscPosCommands.FONT_B);
        this.connection.readData((new String(EscPosCommands.CODE_PAGE) + new String(new byte[]{(byte) this.escCode})).getBytes());
        String line = pinfo[0];
        printLine(line);
        if (line.length() < 40) {
            printLine("\n");
        }

        line = pinfo[1];
        if (line.length() > 0) {
            printLine(line);
        }

        line = pinfo[2];
        if (line.length() > 0) {
            printLine(line);
        }

        if (this.model == 12) {
            printLine(pinfo[3] + " " + pinfo[4]);
        } else {
            printLine("\n" + pinfo[3]);
            printLine(" " + pinfo[4] + "\n");
        }

        line = pinfo[5];
        if (this.model != 12) {
            printLine(" ");
        }

        printLine(new String(nfce.formatDateTimeBr(line)));
        if (copies > 1) {
            if (!consumerVia) {
                printLine(" Via consumidor\n");
                consumerVia = true;
            } else {
                printLine(" Via estabelecimento\n");
                consumerVia = false;
            }

            this.connection.readData((new String(EscPosCommands.CODE_PAGE) + new String(new byte[]{(byte) this.escCode})).getBytes());
            this.connection.readData(EscPosCommands.FONT_A);
            this.connection.readData(EscPosCommands.BOLD_ON);
            printLine("EMITIDA EM CONTINGÊNCIA ");
            this.connection.readData(EscPosCommands.BOLD_OFF);
            this.printer.feed(PrinterHelper.LINE_FEED);
            this.connection.readData(EscPosCommands.FONT_B);
            printLine("Pendente de autorização");
            this.connection.readData(EscPosCommands.FONT_A);
            this.printer.feed(PrinterHelper.LINE_FEED);
        } else if (this.model == 12) {
            line = pinfo[6];
            if (line.length() > 0) {
                printLine("\nProtocolo de aut.: " + PrintUtils.insertAt(PrintUtils.insertAt(line, 3, " "), 14, " "));
            } else {
                printLine("\nProtocolo de aut.:");
            }

            line = pinfo[7];
            if (line.length() > 0) {
                printLine("\nData de aut.: " + new String(nfce.formatDateTimeBr(line)));
            } else {
                printLine("\nData de aut.:");
            }
        } else {
            line = pinfo[6];
            printLine("\nProtocolo de aut.:");
            total = PrintUtils.insertAt(PrintUtils.insertAt(line, 3, " "), 14, " ");
            if (pinfo[6].length() > 0) {
                printLine(" " + total);
            }

            line = pinfo[7];
            printLine("\nData de aut.:");
            if (pinfo[7].length() > 0) {
                printLine(" " + new String(nfce.formatDateTimeBr(line)));
            }
        }

        if (nfce.getCodigoUf().equals("50") && !nfce.getMensagemSefaz().isEmpty()) {
            this.printer.resetStyle();
            this.connection.readData(EscPosCommands.BOLD_ON);
            this.printer.feed(PrinterHelper.SECTION_FEED);
            printLine(nfce.getMensagemSefaz());
            this.printer.resetStyle();
        }

        this.printer.feed(PrinterHelper.SECTION_FEED);

        this.document = csc;
        total = nfce.buildQrCode(indexCsc, this.document);
        this.printer.setAlignment(1);
        this.printer.printQrCode(total, 4, 1);
        if (this.model == 12) {
            this.printer.feed(PrinterHelper.BARCODE_FEED);
        }

        this.printer.setAlignment(0);
        this.printer.feed(PrinterHelper.LINE_FEED);
        this.printer.resetStyle();
        this.printer.setAlignment(1);
        this.connection.readData(EscPosCommands.FONT_B);
        if (this.model == 12) {
            printLine("Tributos Totais Incidentes(Lei Federal 12.741/2012): R$" + nfce.getValorTributos());
        } else {
            printLine("Tributos Totais Incidentes(Lei Federal 12.741/2012): R$");
            printLine(nfce.getValorTributos());
        }

        this.printer.feed(PrinterHelper.LINE_FEED);
        this.printer.resetStyle();
        if (flags.get(6)) {
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        total = nfce.getInfoComplementar();
        if (!total.isEmpty()) {
            this.printer.printText(total, 1, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
        }

        if (consumerVia) {
            this.printer.feed(PrinterHelper.CUT_LINE_FEED);
            this.printer.printText(this.buildSeparator(true), 0, 0, 0);
        } else {
            this.printer.feed(PrinterHelper.COUPON_END_FEED);
        }

        return 0;
    }

    protected Bitmap createBarcode(int barcodeMode, String content, int height, int size) {
        BarcodeFormat format = BarcodeFormat.UPC_A;
        switch (barcodeMode) {
            case 1:
                format = BarcodeFormat.UPC_E;
                break;
            case 2:
                format = BarcodeFormat.EAN_13;
                break;
            case 3:
                format = BarcodeFormat.EAN_8;
                break;
            case 4:
                format = BarcodeFormat.CODE_39;
                break;
            case 5:
                format = BarcodeFormat.ITF;
                break;
            case 6:
                format = BarcodeFormat.CODABAR;
                break;
            case 7:
                format = BarcodeFormat.CODE_93;
                break;
            case 8:
                format = BarcodeFormat.CODE_128;
                break;
        }

        String barcodeContent = content;
        if (barcodeMode == 8) {
            barcodeContent = content.substring(2);
        }

        Bitmap barcodeBitmap;
        try {
            barcodeBitmap = this.encodeBitmap(barcodeContent, format, 1000, height, new EnumMap<>(EncodeHintType.class));
        } catch (WriterException exception) {
            exception.printStackTrace();
            return null;
        }

        if (barcodeBitmap == null) {
            return null;
        } else {
            int imageWidth = Math.round(size * 0.8F * 83.46457F);
            long startResize = System.currentTimeMillis();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(barcodeBitmap, imageWidth, height, true);
            long endResize = System.currentTimeMillis();
            long resizeTime = endResize - startResize;
            System.out.println("Tempo para redimensionar bitmap: " + resizeTime + " ms");
            return resizedBitmap;
        }
    }

    protected Bitmap createCode128Bitmap(String content, int height, int size) {
        String barcodeContent = content.substring(2);

        Bitmap barcodeBitmap;
        try {
            barcodeBitmap = this.encodeBitmap(barcodeContent, BarcodeFormat.CODE_128, 1000, height, new EnumMap<>(EncodeHintType.class));
        } catch (WriterException exception) {
            exception.printStackTrace();
            return null;
        }

        if (barcodeBitmap == null) {
            return null;
        } else {
            int imageWidth = PrintUtils.calculateTextWidth(size, barcodeContent);
            long startRedimensiona = System.currentTimeMillis();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(barcodeBitmap, imageWidth, height, true);
            long endRedimensiona = System.currentTimeMillis();
            long redimensionaTime = endRedimensiona - startRedimensiona;
            System.out.println("Tempo para redimensionar bitmap: " + redimensionaTime + " ms");
            return resizedBitmap;
        }
    }

    public String getDeviceInfo(int info) {
        boolean isImin = DeviceInfo.getBrand().equals("iMin");

        String serial = isImin ? DeviceInfo.getSerial() : Build.SERIAL;
        String model = isImin ? DeviceInfo.getModel() : Build.MODEL;
        String classifiedModel = PosModelClassifier.classifyModel(model);
        String buildId = Build.DISPLAY;

        switch (info) {
            case 1:
                return serial;
            case 2:
                return classifiedModel;
            case 3:
                if (model.equals("MS1-11")) {
                    return "Swift 1";
                }
                return model;
            case 4:
                return buildId;
            default:
                return Integer.toString(-402);
        }
    }

    public String getModel() {
        return this.getDeviceInfo(3);
    }

    protected Bitmap createQrCodeBitmap(String content, int size, int qr_ecc) {
        ErrorCorrectionLevel errorLevel = ErrorCorrectionLevel.L;
        switch (qr_ecc) {
            case 49:
                errorLevel = ErrorCorrectionLevel.M;
                break;
            case 50:
                errorLevel = ErrorCorrectionLevel.Q;
                break;
            case 51:
                errorLevel = ErrorCorrectionLevel.H;
        }

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorLevel);

        try {
            int qrSize = PrintUtils.calculateTextHeight(size, content);
            return this.encodeBitmap(content, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
        } catch (WriterException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public int printSatXml(String xml, int itemFormat) {
        PrintUtils.logFunctionInput("ImplementacaoAndroid", "ImprimeXMLSAT");
        PrintUtils.logParameters("ImplementacaoAndroid", xml, String.valueOf(itemFormat));
        this.document = xml;
        CfeReader satConfig = new CfeReader(xml.getBytes());
        BitSet flags = PrintUtils.toBitSet16(itemFormat);

        if (ConnectionManager.getConnectionType() == 0) {
            return -4;
        }

        if (satConfig.process()) {
            this.printer.resetStyle();

            String header = satConfig.getFantasyName() + "\n"
                    + satConfig.getCompanyName() + "\n"
                    + satConfig.getAddress();

            if (flags.get(0)) {
                this.printer.setAlignment(1);
                this.printer.printBitmap("logo.img", 1);
                this.printer.setAlignment(0);
            }

            this.printer.printText(PrintUtils.firstChars(header, 156), 1, 1, 0);
            this.printer.feed(PrinterHelper.SECTION_FEED);
            if (header.length() > 156) {
                String compactHeader = PrintUtils.substringAt(header, 156, -1);
                this.printer.printText(compactHeader, 0, 1, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
            }

            String cnpj = "CNPJ " + satConfig.getCnpj() + "\n"
                    + " IE " + satConfig.getIe() + "\n";
            if (!satConfig.getIm().isEmpty()) {
                cnpj = cnpj + " IM " + satConfig.getIm() + "\n";
            }

            this.printer.printText(cnpj, 1, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);

            String satNro;
            if (flags.get(2)) {
                satNro = "Extrato No. 000000";
            } else {
                satNro = "Extrato No. " + satConfig.getCfeNumber();
            }

            this.printer.printText(satNro, 1, 8, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            satNro = "CUPOM FISCAL ELETRÔNICO - SAT";
            this.printer.printText(satNro, 1, 8, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            if (flags.get(2)) {
                satNro = "\n= TESTE =\n\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n";
                this.printer.printText(satNro, 1, 8, 0);
            }

            this.printer.printText(this.buildSeparator(false), 0, 0, 0);

            String cpfCnpj = "CPF/CNPJ do Consumidor: " + satConfig.getCustomerDocument();
            this.printer.printText(cpfCnpj, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
            if (!satConfig.getCustomerName().isEmpty()) {
                cpfCnpj = "Razão Social/Nome: " + satConfig.getCustomerName();
                this.printer.printText(cpfCnpj, 0, 1, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
            }

            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
            String itensFormatado;
            if (!flags.get(1)) {
                cpfCnpj = "#| COD | DESC \n QTD | UN |VL UN R$|(VL TR R$)*|VL ITEM R$";
                this.printer.printText(cpfCnpj, 0, 1, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
                this.printer.printText(this.buildSeparator(false), 0, 0, 0);

                itensFormatado = "";

                for (int i = 0; i < satConfig.getItems().size(); ++i) {
                    itensFormatado = itensFormatado + new String(formatItem(satConfig.getItems().get(i), -1));
                }

                this.printer.printText(itensFormatado, 0, 1, 0);
            }

            this.printer.feed(PrinterHelper.SECTION_FEED);

            cpfCnpj = PrintUtils.padRight("TOTAL R$", this.lineWidth - satConfig.getTotalCfe().length(), ' ', false) + satConfig.getTotalCfe();
            this.printer.printText(cpfCnpj, 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            for (int i = 0; i < satConfig.getPayments().size(); ++i) {
                cpfCnpj = PrintUtils.concatNullSafe(PrintUtils.padLeft(satConfig.formatAmount(PrintUtils.formatDecimal(satConfig.getPayments().get(i).value)), this.lineWidth - satConfig.getPayments().get(i).name.length(), ' ', false), satConfig.getPayments().get(i).name);
                this.printer.printText(cpfCnpj, 0, 1, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
            }

            cpfCnpj = PrintUtils.padRight("Troco R$", this.lineWidth - satConfig.getChange().length(), ' ', false) + satConfig.getChange();
            this.printer.printText(cpfCnpj, 1, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            if (!satConfig.getFiscalObs().isEmpty()) {
                itensFormatado = satConfig.getFiscalObs();
                this.printer.printText(itensFormatado, 0, 1, 0);
            }

            this.printer.feed(PrinterHelper.LINE_FEED);
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
            if (!satConfig.getDeliveryAddress().isEmpty()) {
                this.printer.printText("DADOS PARA ENTREGA", 0, 0, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
                cpfCnpj = satConfig.getDeliveryAddress();
                this.printer.printText(cpfCnpj, 0, 1, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
                this.printer.printText(this.buildSeparator(false), 0, 0, 0);
            }

            this.printer.printText("OBSERVAÇÕES DO CONTRIBUINTE", 0, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
            if (!satConfig.getAdditionalInfo().isEmpty()) {
                itensFormatado = satConfig.getAdditionalInfo();
                this.printer.printText(itensFormatado, 0, 1, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
            }

            this.printer.feed(PrinterHelper.LINE_FEED);
            this.printer.printText("*Valor aproximado dos tributos do item\n", 0, 1, 0);
            itensFormatado = "Valor aproximando dos tributos deste cupom\n(conforme Lei Fed. 12.741/2012)R$";
            cpfCnpj = itensFormatado + PrintUtils.padLeft(satConfig.getCfeLei12741(), this.lineWidth - 33, ' ', false);
            cpfCnpj = cpfCnpj + "\n";
            this.printer.printText(cpfCnpj, 0, 1, 0);
            this.printer.printText(this.buildSeparator(false), 0, 0, 0);
            if (this.model == 12) {
                satNro = "SAT No. " + satConfig.getSerialNumber();
                this.printer.printText(satNro, 1, 8, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
                cpfCnpj = new String(satConfig.formatDateTimeCompact(satConfig.getIssueDate())) + "\n";
                this.printer.printText(cpfCnpj, 1, 8, 0);
            } else {
                satNro = "SAT No. " + new String(EscPosCommands.BOLD_ON) + satConfig.getSerialNumber();
                this.printer.printText(satNro, 1, 0, 0);
                this.printer.feed(PrinterHelper.LINE_FEED);
                cpfCnpj = new String(satConfig.formatDateTimeCompact(satConfig.getIssueDate())) + "\n";
                this.printer.printText(cpfCnpj, 1, 0, 0);
            }

            this.printer.feed(PrinterHelper.LINE_FEED);
            String accessKey = satConfig.getAccessKey();
            int posicao = 4;

            // Groups the access key in blocks of four digits
            while (posicao < accessKey.length()) {
                accessKey = PrintUtils.insertAt(accessKey, posicao, " ");
                posicao += 5;
            }

            accessKey = PrintUtils.insertAt(accessKey, 29, "\n");
            accessKey = accessKey + "\n";
            this.printer.printText(accessKey, 1, 1, 0);
            this.printer.feed(PrinterHelper.LINE_FEED);
            String temp = "{C" + PrintUtils.firstChars(satConfig.getAccessKey(), 22);
            this.printer.setAlignment(1);
            this.printer.printBarcode(8, temp, 50, PrinterHelper.BARCODE_WIDTH, 4);
            if (this.model == 12) {
                this.printer.feed(PrinterHelper.BARCODE_FEED);
            }

            temp = "{C" + PrintUtils.lastChars(satConfig.getAccessKey(), 22);
            this.printer.printBarcode(8, temp, 50, PrinterHelper.BARCODE_WIDTH, 4);
            if (this.model == 12) {
                this.printer.feed(PrinterHelper.BARCODE_FEED);
            }

            this.printer.setAlignment(0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            temp = satConfig.getAccessKey() + "|" + satConfig.getIssueDate() + "|" + satConfig.getTotalCfe() + "|" + satConfig.getCustomerDocumentRaw() + "|" + satConfig.getQrCode();
            this.printer.setAlignment(1);
            this.printer.printQrCode(temp, 4, 1);
            if (this.model == 12) {
                this.printer.feed(PrinterHelper.BARCODE_FEED);
            }

            this.printer.setAlignment(0);
            this.printer.feed(PrinterHelper.LINE_FEED);

            this.printer.printText("Consulte o QR Code pelo aplicativo \"De olho na nota\", disponível na AppStore (Apple) e PlayStore (Android)", 1, 1, 0);

            this.printer.feed(PrinterHelper.SAT_END_FEED);
            PrintUtils.logFunctionOutput("ImplementacaoAndroid", "ImprimeXMLSAT");
            PrintUtils.logReturns("ImplementacaoAndroid", String.valueOf(0));
            return 0;
        } else {
            return -9999;
        }
    }

    protected void setSink(LineSink sink) {
        this.sink = sink;
    }

    @FunctionalInterface
    protected interface LineSink {
        int print(String line);
    }
}
