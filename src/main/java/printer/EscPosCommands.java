package printer;

/**
 * Raw ESC/POS byte sequences. Two-byte arrays such as CHAR_SIZE, ALIGN, CODE_PAGE, BARCODE_HEIGHT
 * and BARCODE_WIDTH are prefixes, so the parameter byte described in their comment must be sent
 * right after them.
 */
public class EscPosCommands {
    /**
     * These fields are not final and are shared by every caller. FONT_A and FONT_B are reassigned
     * by applyModelFont and resetFont, so read them at send time instead of keeping a copy.
     */
    public static byte[] RESET = {0x1B, 0x40}; // Redefinir parâmetros (espaçamento de linhas, formato da fonte, etc.)
    public static byte[] CHAR_SIZE = {0x1D, 0x21}; // 0x00 até 0xFF
    public static byte[] BOLD_ON = {0x1B, 0x45, 0x01}; // Ativa o modo negrito
    public static byte[] BOLD_OFF = {0x1B, 0x45, 0x00}; // Desativa o modo negrito
    public static byte[] UNDERLINE_ON = {0x1B, 0x21, (byte) 0x80};
    public static byte[] FONT_B = {0x1B, 0x21, 0x01}; // Seleciona a fonte B
    public static byte[] FONT_A = {0x1B, 0x21, 0x00}; // Seleciona a fonte A
    public static byte[] INVERT_ON = {0x1D, 0x42, 0x01}; // Ativa o modo invertido (fundo preto e fonte branca)
    public static byte[] INVERT_OFF = {0x1D, 0x42, 0x00}; // Desativa o modo invertido (fundo branco e fonte preta)
    public static byte[] LINE_SPACING = {0x1B, 0x33, 0x28}; // 40 pontos
    public static byte[] ALIGN = {0x1B, 0x61}; // Ajuste de alinhamento: 0 a Esquerda | 1 Centralizado | 2 Direita
    public static byte[] CODE_PAGE = {0x1B, 0x74}; // ccc=0 a 255. Selecione a página de código
    public static byte[] CUT_FULL = {0x1D, 0x56, 0x00}; // Corte total
    public static byte[] CUT_PARTIAL = {0x1D, 0x56, 0x01}; // Corte parcial
    public static byte[] BARCODE_HEIGHT = {0x1D, 0x68}; // Altura de código de barras: 00h ~ FF (default: 162)
    public static byte[] BARCODE_WIDTH = {0x1D, 0x77}; // 0x02 ao 0x06 (default 0x03)
    public static byte[] BARCODE_TEXT_POSITION = {0x1D, 0x48}; // 0 - Não Imprime, 1 - Acima do código de barras, 2 - Abaixo do código de barras, 3 - Acima e abaixo do código de barras
    public static byte[] QR_ERROR_LEVEL = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45}; // Nível de correção de erro do QR Code
    public static byte[] QR_SIZE = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43}; // Tamanho do módulo do QR Code
    public static byte[] QR_PRINT = new byte[]{0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30};
    public static byte[] PRINT_MODE = new byte[]{0x1D, 0x6F, 0x00, 0x03, 0x00, 0x02}; // Modo de impressão, e informações
    public static byte[] BARCODE_PRINT = new byte[]{0x1D, 0x6B, 0x0B, 0x48, 0x41, 0x2C}; // Impressão padrão, e informações do código de barras
    public static byte[] LINE_FEED = {0x0A}; // Feed de linha
    public static byte[] AUTO_STATUS_BACK = {0x1D, 0x61, 0x00}; // Ativa/desativa o ASB (Status Back - Impressora -> Computador)
    public static byte[] REALTIME_STATUS_REQUEST = {0x10, 0x04, 0x01}; // Comando em tempo real (Status de impressora)
    public static byte[] STORED_IMAGE_PRINT = new byte[]{0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45};
    public static byte[] PRINT_PAGE = new byte[]{0x1B, 0x0C}; // Imprime o conteúdo do page mode
    public static byte[] FORM_FEED = {0x0C}; // Quebra o conteúdo que está no page mode, e inicia uma nova página
    public static byte[] PAGE_MODE = {0x1B, 0x4C}; // Entra no modo página. Obs.: Quando entrar no page mode, enviar cmd de Standard Mode para retornar
    public static byte[] PRINT_DIRECTION = {0x1B, 0x54, 0x00}; // Define a direção da impressão (0=esquerdo, 1=direito, 2=superior, 3=inferior)
    public static byte[] ABSOLUTE_POSITION = {0x1D, 0x24}; // Define a posição absoluta dos dados a partir da origem no page mode
    public static byte[] HORIZONTAL_POSITION = {0x1B, 0x24}; // Define a posição horizontal absoluta dos dados a partir da origem no page mode
    public static byte[] CANCEL_PAGE_DATA = {0x18}; // Limpa (cancela) os dados que estão no page mode - apaga o conteúdo do page mode
    public static byte[] STANDARD_MODE = {0x1B, 0x53}; // Comute para o standard mode (sai do page mode)
    public static byte[] BARCODE_TEXT_HIDDEN = {0x1D, 0x48, 0x00}; // Ocultar texto do código de barras

    /**
     * Only these four are final, so they cannot be swapped out like the fields above.
     */
    public static final byte[] BIT_IMAGE_MODE = {0x1B, 0x2A, 0x21};
    public static final byte[] LINE_SPACING_SHORT = {0x1B, 0x33, 0x18};
    public static final byte[] LINE_SPACING_LONG = {0x1B, 0x33, 0x1E};
    public static final byte[] FEED_AND_PRINT = {0x1B, 0x4A, 0x18};


    /**
     * Model indexes 15 through 20 get a different font command. Any other index leaves the current
     * values untouched, including an earlier swap. When changing models, call resetFont first, or
     * an index such as 3 keeps the swapped bytes.
     */
    public static void applyModelFont(int modelIndex) {
        boolean coupledModel = modelIndex == 15 || modelIndex == 16 || modelIndex == 17
                || modelIndex == 18 || modelIndex == 19 || modelIndex == 20;

        if (coupledModel) {
            FONT_B = new byte[]{0x1B, 0x4D, 0x01};
            FONT_A = new byte[]{0x1B, 0x4D, 0x00};
        }
    }

    /**
     * Restores the values the fields start with.
     */
    public static void resetFont() {
        FONT_B = new byte[]{0x1B, 0x21, 0x01}; // Seleciona a fonte B
        FONT_A = new byte[]{0x1B, 0x21, 0x00}; // Seleciona a fonte A
    }
}
