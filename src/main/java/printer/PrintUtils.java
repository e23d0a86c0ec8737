/*
 * Static helpers for a printer module with no state of their own. They scale bitmaps to a paper
 * width, which comes from the current ConnectionManager connection type and the model index.
 * String helpers pad, cut and splice text, turning null into empty text and clamping indexes.
 * Other helpers convert bytes, read DOM nodes without failing on null, estimate text size from
 * empirical formulas, match USB devices against PrinterModels by vendor id, product id and printer
 * interface class, and write labelled logs. insertAt builds on padRight, and padLeft and padRight
 * build on truncate.
 */
package printer;

import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.altania.e1.Comunicacao.ConnectionManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

import models.PrinterModels;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrintUtils {
    ////////
    // GRÁFICOS
    public static Bitmap scaleBitmap(Bitmap image, int modelIndex) {
        String TAG = "Utilidades";
        // A null image gives null instead of a scaled copy.
        if (image == null) {
            return null;
        }

        // Obtém a altura e largura da imagem de entrada
        int width = image.getWidth();
        int height = image.getHeight();

        // Obtém o tamanho do papel
        int paperWidth = getPaperWidth(modelIndex);

        // Redimensiona a imagem se a largura for maior que a largura do papel
        if (width > paperWidth) {
            // Calcula a nova altura proporcional à largura do papel
            height = Math.max(1, Math.round((float) (height * paperWidth) / (float) width));
            // Height is derived before width is overwritten so the ratio is kept. For example,
            // 1000x500 on 576-dot paper gives round(500*576/1000)=288, and Math.max keeps very
            // wide images at least one row tall.
            width = paperWidth; // Atualiza a largura para a largura do papel
        }

        // Images already narrow enough keep their size and are never enlarged, but they still pass
        // through createScaledBitmap below.
        Log.d(TAG, String.format("Width: %d ; Height: %d", width, height));

        // Redimensiona a imagem para o tamanho calculado
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    ////////
    public static String lastChars(String source, int count) {
        int length;

        if (source == null) {
            source = "";
        }

        // A negative count or one past the end returns the whole string, so "ABCDE" with 2 gives
        // "DE" and with 9 gives "ABCDE".
        length = count < 0 || count > source.length() ? source.length() : count;

        return source.substring(source.length() - length);
    }


    ////////
    // ALINHAMENTO
    public static String padLeft(String source, int desired_length, char char_to_add, boolean trim_excess) {
        String res = "";

        if (source == null) {
            source = "";
        }

        // A negative length means no padding is wanted.
        if (desired_length < 0) {
            desired_length = source.length();
        }

        // One fill character is added for each position the source falls short, so "42" to length
        // 5 with '0' gives "00042".
        for (int i = source.length(); i < desired_length; i++) {
            res += char_to_add;
        }

        res += source;

        // truncate keeps the leading characters, so a longer source loses its end: "12345" to
        // length 3 gives "123".
        if (trim_excess) {
            res = truncate(res, desired_length);
        }

        return res;
    }


    ////////
    // TEXT HEIGHT
    public static int calculateTextHeight(int fontSize, String text) {
        // Validando o tamanho da fonte e o texto
        if (fontSize < 1 || fontSize > 6 || text == null || text.length() == 0) {
            // Only font sizes 1 to 6 and non-empty text are measured, and anything else gives 0.
            return 0;
        }

        // Obtendo a quantidade de caracteres
        int numCaracteres = text.length();

        // Definindo o baseMultiplier
        float baseMultiplier = 92.519684f;

        // The multiplier is picked by character-count bracket. Counts of 151–200 and 251–300 keep
        // the default set above.
        if (numCaracteres <= 50) {
            baseMultiplier = 101.968506f;
        } else if (numCaracteres <= 100) {
            baseMultiplier = 96.850395f;
        } else if (numCaracteres <= 150) {
            baseMultiplier = 97.637794f;
        } else if (numCaracteres <= 200) {
            // mantém o valor padrão
        } else if (numCaracteres <= 250) {
            baseMultiplier = 92.125984f;
        } else if (numCaracteres <= 300) {
            // mantém o valor padrão
        } else if (numCaracteres <= 350) {
            baseMultiplier = 94.09449f;
        } else if (numCaracteres <= 400) {
            baseMultiplier = 95.66929f;
        } else {
            baseMultiplier = 70.0f;
        }

        // Calculando a altura final otimizada
        float calculatedA = 0.00206888f * numCaracteres + 0.33044f;
        // The linear estimate is scaled by font size and floored to one decimal. For 50 characters
        // at size 1, 0.00206888*50+0.33044=0.433884, which floors to 0.4, and 101.968506*0.4
        // rounds to 41.
        float optimizedHeight = (float) Math.floor(calculatedA * fontSize * 10) / 10;

        System.out.println("Tamanho calculado: " + optimizedHeight + " cm");

        return Math.round(baseMultiplier * optimizedHeight);
    }


    ////////
    // BYTES
    public static String bytesToHex(byte[] bytes, boolean uppercase) {
        // Null is treated as no bytes, so the result is "".
        if(bytes == null) {
            bytes = "".getBytes();
        }

        StringBuilder stringBuilder = new StringBuilder();

        if(uppercase) {
            for (byte b : bytes) {
                // Masking to 0–255 gives every byte exactly two digits, so 0x1B becomes "1B" and
                // (byte)0x80 becomes "80".
                stringBuilder.append(String.format("%02X", b & 0xFF));
            }
        } else {
            for (byte b : bytes) {
                stringBuilder.append(String.format("%02x", b & 0xFF));
            }
        }

        return stringBuilder.toString();
    }

    public static byte[] decodeBase64(String base64) {
        // Android's Base64 decoder throws IllegalArgumentException on malformed input instead of
        // returning null.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static byte[] toByteArray(boolean stopAtZero, ArrayList<Byte> listByte) {
        if(listByte == null) {
            listByte = new ArrayList<Byte>();
        }

        int size = listByte.size();
        // The array is sized to the whole list, so stopping at a zero leaves the rest zero-filled:
        // [1,2,0,5] gives [1,2,0,0], not a shorter array.
        byte[] newArray = new byte[size];

        for(int i=0; i<size; i++) {
            if(listByte.get(i) == 0 && stopAtZero) {
                break;
            }

            newArray[i] = listByte.get(i);
        }

        return newArray;
    }

    public static ArrayList<Byte> toByteList(boolean stopAtZero, byte... bytes) {
        if(bytes == null) {
            bytes = new byte[0];
        }

        ArrayList<Byte> listByte = new ArrayList<Byte>();
        for(byte b : bytes) {
            // Unlike toByteArray, the list itself ends at the first zero, so 1,2,0,5 gives [1,2].
            if(b == 0 && stopAtZero) {
                break;
            }
            listByte.add(b);
        }
        return listByte;
    }

    ////////
    // XML e OUTROS
    public static String getAttributeValue(Node xmlNode, String attribute) {
        if (attribute == null) {
            attribute = "";
        }

        // Null or non-element nodes give "". Per DOM, an element also returns "" for an attribute
        // it lacks.
        if (xmlNode != null && xmlNode.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) xmlNode;
            return element.getAttribute(attribute);
        }

        return "";
    }

    public static NodeList getElementsByTag(Node xmlNode, String tag) {
        if (tag == null) {
            tag = "";
        }

        if (xmlNode != null && xmlNode.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) xmlNode;
            // getElementsByTagName searches all descendants, not just direct children.
            return element.getElementsByTagName(tag);
        }

        // An empty list instead of null lets callers loop over the result without checking it.
        return new NodeList() {
            @Override
            public int getLength() {
                return 0;
            }

            @Override
            public Node item(int index) {
                return null;
            }
        };
    }

    public static int parseIntSafe(String text) {
        if (text == null) {
            text = "";
        }

        if (text.length() == 0) {
            text = "0";
        }

        double value;
        try {
            // Parsing as a double accepts decimals, and the int cast drops the fraction toward
            // zero: "12.9" gives 12 and "-3.7" gives -3.
            value = Double.parseDouble(text);
        } catch (NumberFormatException ex) {
            // Unparseable text logs a stack trace and falls back to 0.
            ex.printStackTrace();
            value = Double.parseDouble("0");
            // valor padrão para quando não conseguir converter/tratar a entrada
        }

        // Per Java, the cast turns NaN into 0 and clamps out-of-range values to the int limits.
        return (int)value;
    }

    ////////
    // STRINGS
    public static String truncate(String source, int count) {
        int length;

        if (source == null) {
            source = "";
        }

        // The count is clamped to 0..length, so "ABC" with 5 gives "ABC" and with -1 gives "".
        if (count < 0) {
            length = 0;
        } else if (count > source.length()) {
            length = source.length();
        } else {
            length = count;
        }

        return source.substring(0, length);
    }

    public static String insertAt(String mainString, int index, String textToInsert) {
        if (mainString == null) {
            mainString = "";
        }

        if (textToInsert == null) {
            return mainString;
        }

        // A null insert or a negative index leaves the text unchanged.
        if (index < 0) {
            return mainString;
        }

        if (index > mainString.length()) {
            // An index past the end pads with spaces up to the index first: "AB", 4, "X" gives "AB
            // X".
            mainString = padRight(mainString, index, ' ', true) + textToInsert;
        } else {
            // Otherwise the text is split at the index and the insert goes between: "ABCD", 2, "X"
            // gives "ABXCD".
            String strBegin = mainString.substring(0, index);
            String strEnd = mainString.substring(index);

            mainString = strBegin + textToInsert + strEnd;
        }

        return mainString;
    }

    public static String padRight(String source, int desired_length, char char_to_add, boolean trim_excess) {
        if (source == null) {
            source = "";
        }

        if (desired_length < 0) {
            desired_length = source.length();
        }

        // Fill characters go on the right: "7" to length 3 with '0' gives "700".
        for (int i = source.length(); i < desired_length; i++) {
            source += char_to_add;
        }

        if (trim_excess) {
            source = truncate(source, desired_length);
        }

        return source;
    }



    public static String firstChars(String source, int count) {
        if (source == null) {
            source = "";
        }

        // Unlike truncate, a negative count returns the whole string rather than "".
        int length = count < 0 || count > source.length() ? source.length() : count;

        return source.substring(0, length);
    }



    public static String substringAt(String source, int index, int length) {
        if (source == null) {
            source = "";
        }

        if (index < 0) {
            index = 0;
        }

        // A negative index counts as 0, and an index past the end gives "".
        if (index > source.length()) {
            return "";
        }

        source = source.substring(index);

        // A negative or too-large length means "to the end", so "HELLO", 1, 3 gives "ELL" and
        // "HELLO", 3, 10 gives "LO".
        if (length >= 0 && length <= source.length()) {
            source = source.substring(0, length);
        }

        return source;
    }


    public static Node findChildNode(Node nodeParent, String nodeName, boolean includeOnlyElementNodes){
        if (nodeName == null) {
            nodeName = "";
        }

        // nodeParent must not be null. Only direct children are searched, and the first match in
        // document order is returned.
        NodeList nodes = nodeParent.getChildNodes();
        Node node;

        for (int i = 0; i < nodes.getLength(); i++) {
            node = nodes.item(i);

            if(includeOnlyElementNodes){
                if(node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(nodeName)) {
                    return node;
                }
            } else {
                // Without the element filter, other node types can match by their DOM names, such
                // as "#text".
                if (node.getNodeName().equals(nodeName)) {
                    return node;
                }
            }
        }

        return null;
    }

    public static String formatDecimal(double decimal) {
        String text = Double.toString(decimal);
        int integer = (int)decimal;
        int integerPlaces = Integer.toString(integer).length();

        // Whole values get two zero decimals: 7.0 gives "7.00".
        if (decimal == integer) {
            return integer + ".00";
        }

        int fracPlaces = 2;
        // The prefix is sign and integer digits, the dot and two fractional digits, so 12.5 gives
        // 1+2+2=5. Its text "12.5" is shorter, so a zero is appended, giving "12.50".
        int prefixLength = 1 + integerPlaces + fracPlaces;

        if (text.length() >= prefixLength) {
            if (text.length() > prefixLength) {
                int idx = prefixLength;
                // Longer text is cut at the first '0' found from the third fractional digit on,
                // and stays whole if there is none.
                while (idx < text.length() && text.charAt(idx) != '0') {
                    idx++;
                }
                text = text.substring(0, idx);
            }
        } else {
            text += "0";
        }

        return text;
    }

    // Retorna prefix seguido de text, tratando nulos como texto vazio
    public static String concatNullSafe(String text, String prefix) {
        String textOrEmpty = text != null ? text : "";
        String prefixOrEmpty = prefix != null ? prefix : "";

        return prefixOrEmpty + textOrEmpty;
    }

    public static int getPaperWidth(int modelIndex) {
        // Paper width depends on the connection currently recorded in ConnectionManager, so one
        // model can get different widths depending on how it is connected.
        int connectionType = ConnectionManager.getConnectionType();

        // Connection types 5, 6 and 7 give the 384-dot width unless the model index is 16, and
        // every other case gives 576.
        boolean narrowPaper = (connectionType == 5 || connectionType == 6 || connectionType == 7);
        narrowPaper = narrowPaper && modelIndex != 16;

        if (narrowPaper) {
            return 384;
        } else {
            return 576;
        }
    }

    public static String readTextFile(String path) throws IOException {
        if (path == null) {
            return null;
        }

        // The path is resolved under the external storage directory.
        File textFile = new File(Environment.getExternalStorageDirectory(), path);
        BufferedReader reader = new BufferedReader(new FileReader(textFile));

        String line;
        StringBuilder sb = new StringBuilder();
        // readLine drops line terminators, so lines are joined with no separator: "a\nb" becomes
        // "ab".
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();

        return sb.toString();
    }

    public static PrinterModels.PrinterModel findModelByName(String modelName) {
        if(modelName == null) {
            return null;
        }

        // Only the input is upper-cased before equals, so it matches stored names written in upper
        // case. PrinterModels is rebuilt on each call, and the first match wins.
        modelName = modelName.toUpperCase();
        PrinterModels models = new PrinterModels();

        for(int i=0; i<models.size(); i++) {
            if(modelName.equals(models.get(i).name)) {
                return models.get(i);
            }
        }

        return null;
    }

    public static boolean isDeviceOfModel(UsbDevice usbDevice, String modelName) {
        if(usbDevice != null && modelName != null) {
            PrinterModels.PrinterModel model = findModelByName(modelName);

            if(model == null) {
                return false;
            }

            // Vendor id, product id and a printer-class interface must all match.
            return usbDevice.getVendorId() == model.vendorId
                    && usbDevice.getProductId() == model.productId
                    && isPrinterDevice(usbDevice);
        } else {
            return false;
        }
    }

    public static String findModelName(UsbDevice printerDevice) {
        // A null device also gives null here, because isPrinterDevice rejects it.
        if(!isPrinterDevice(printerDevice)) {
            return null;
        }

        PrinterModels models = new PrinterModels();

        for(int i=0; i<models.size(); i++) {
            // The first model whose vendor and product ids both match supplies the name.
            if(printerDevice.getVendorId() == models.get(i).vendorId && printerDevice.getProductId() == models.get(i).productId) {
                return models.get(i).name;
            }
        }

        return null;
    }

    public static boolean isPrinterDevice(UsbDevice printerDevice) {
        if(printerDevice == null) {
            return false;
        }

        int interfaceCount = printerDevice.getInterfaceCount();

        // One printer-class interface among all of them is enough.
        for(int i=0; i<interfaceCount; i++) {
            int interfaceClass = printerDevice.getInterface(i).getInterfaceClass();
            if(interfaceClass == UsbConstants.USB_CLASS_PRINTER) { // 7 é a classe USB de impressoras
                return true;
            }
        }

        return false;
    }

    public static BitSet toBitSet16(int dec) {
        BitSet bitSet = new BitSet(16);

        String bitStr = Integer.toBinaryString(dec);
        String reverse = "";
        int maxBits = 16;

        // Negative numbers give 32 binary digits and values above 65535 give more than 16, and
        // both return an empty set.
        if(bitStr.length() > maxBits) {
            return bitSet;
        }

        // Zeros are added on the left to 16 digits, then the text is reversed so that index i
        // holds bit i.
        for(int i=bitStr.length(); i<maxBits; i++) {
            bitStr = "0" + bitStr;
        }

        for(int i=bitStr.length()-1; i>=0; i--) {
            reverse += bitStr.charAt(i);
        }

        // For example, 5 becomes "0000000000000101" and then "1010000000000000", so bits 0 and 2
        // are set.
        for(int i=maxBits-1; i>=0; i--)
            if(reverse.charAt(i) == '1')
                bitSet.set(i);

        return bitSet;
    }

    public static int calculateTextWidth(int fontSize, String text) {
        // Validando o tamanho da fonte e o texto
        if(fontSize < 1 || fontSize > 6 || text == null || text.length() == 0) {
            return 0;
        }

        // Obtendo a quantidade de caracteres
        int numCaracteres = text.length();

        // Definindo o baseMultiplier
        float baseMultiplier = 80.708664f;

        // The multiplier is picked per character count. Counts of 5 to 7 keep the default, and
        // counts over 30 use the smallest.
        if(numCaracteres == 1) {
            baseMultiplier = 79.13386f;
        } else if(numCaracteres == 2) {
            baseMultiplier = 86.614174f;
        } else if(numCaracteres == 3) {
            baseMultiplier = 80.314964f;
        } else if(numCaracteres == 4) {
            baseMultiplier = 81.88976f;
        } else if(numCaracteres == 5) {
            // mantém o valor padrão
        } else if(numCaracteres <= 7) {
            // mantém o valor padrão
        } else if(numCaracteres <= 10) {
            baseMultiplier = 80.314964f;
        } else if(numCaracteres <= 15) {
            baseMultiplier = 79.52756f;
        } else if(numCaracteres <= 20) {
            baseMultiplier = 92.519684f;
        } else if(numCaracteres <= 25) {
            baseMultiplier = 80.314964f;
        } else if(numCaracteres <= 30) {
            baseMultiplier = 80.314964f;
        } else {
            baseMultiplier = 59.05512f;
        }

        // Calculando a largura final otimizada
        float calculatedA = 0.139473f * numCaracteres + 0.415674f;
        // For example, one character at size 1 gives 0.555147, which floors to 0.5, and
        // 79.13386*0.5 rounds to 40. Ten characters at size 2 give 3.6, and 80.314964*3.6 rounds
        // to 289.
        float optimizedWidth = (float) Math.floor(calculatedA * fontSize * 10) / 10;

        System.out.println("Largura calculada: " + optimizedWidth + " cm");

        return Math.round(baseMultiplier * optimizedWidth);
    }

    ////////
    // LOGS
    public static void logFunctionInput(String funcionName, String functionInput) {
        // The four public log methods differ only in the label that logList puts first.
        logList(funcionName, "Entrada da função", functionInput);
    }

    public static void logParameters(String funcionName, String... parameterList) {
        logList(funcionName, "Parâmetro(s)", parameterList);
    }

    public static void logReturns(String funcionName, String... returnList) {
        logList(funcionName, "Retorno(s)", returnList);
    }

    public static void logFunctionOutput(String funcionName, String functionOutput) {
        logList(funcionName, "Saída da função", functionOutput);
    }

    private static void logList(String tag, String label, String... list) {
        StringBuilder logBody = new StringBuilder();
        // Arrays.asList is fixed-size, so it is copied before the label is inserted at the front.
        List<String> funcionParameters = new ArrayList<>(Arrays.asList(list));
        funcionParameters.add(0, label);
        int size = funcionParameters.size();
        for (int i=0; i<size; i++) {
            // Entries are joined with ", ": logParameters("f", "a", "b") logs "Parâmetro(s), a, b"
            // under tag "f".
            logBody.append(i < size - 1 ? funcionParameters.get(i) + ", " : funcionParameters.get(i));
        }
        Log.i(tag, logBody.toString());
    }
}
