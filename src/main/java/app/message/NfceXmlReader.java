/*
 * Reads an NFC-e processed XML document held by XmlResponse into string fields and item and
 * payment lists, then builds printable receipt text from them. parseDocument calls parseTag with
 * 0, 1, 2 and upward. Each case reads pipe-separated paths through the inherited select methods
 * and stores the result with a setter. The format methods read those fields back, let bits of the
 * impressoras mask pick the layout, and pass other widths to ReceiptLineFormatter. buildQrCode and
 * getUrlByUf read ambiente, tipoEmissao, chaveAcesso and the totals, so they need parseDocument to
 * have run first.
 */
package app.message;

import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.BitSet;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import app.printer.ReceiptLineFormatter;
import printer.EscPosCommands;
import printer.PrintUtils;

/**
 * Extends XmlResponse, whose select methods, channel, lineFormatter and formatAmount this class
 * uses without defining them.
 */
public class NfceXmlReader
    extends XmlResponse
{
    /**
     * Set from ide cUF by parseTag case 31, the last tag. getUrlByUf does not read it; its callers
     * take the state code from the access key text instead.
     */
    private String codigoUf = "";
    private String numeroNf = "";
    private String serie = "";
    /**
     * Raw dhEmi text; buildQrCode copies substringAt(dataEmissao, 8, 2) into the payload when
     * tipoEmissao is not "1".
     */
    private String dataEmissao = "";
    private String ambiente = "";
    private String tipoEmissao = "";
    private String cnpjEmitente = "";
    private String nomeEmitente = "";
    private String enderecoEmitente = "";
    private String ie = "";
    private String cnpjDestinatario = "";
    private String cpfDestinatario = "";
    private String idEstrangeiro = "";
    private String nomeDestinatario = "";
    private String enderecoDestinatario = "";
    /**
     * Filled only by parseTag case 15, one MessageField per det node in document order. Nothing
     * here clears it, so each further run of that case appends the same items again.
     */
    private final ArrayList<MessageField> itens = new ArrayList<>();
    /**
     * Filled by parseTag case 22, one NamedValue per detPag node; like itens it is only ever
     * appended to.
     */
    private final ArrayList<NamedValue> pagamentos = new ArrayList<>();
    private String valorProdutos = "";
    private String valorFrete = "";
    private String valorSeguro = "";
    private String valorDesconto = "";
    private String valorOutros = "";
    /**
     * Kept as the raw vNF text; buildQrCode puts it into the payload without reformatting.
     */
    private String valorNota = "";
    private String troco = "";
    /**
     * After parseTag case 3 this holds more than the key: an address line, a newline, then the
     * text cut from the infNFe Id with spaces inserted. buildQrCode reads it back through its last
     * 55 characters.
     */
    private String chaveAcesso = "";
    private String protocolo = "";
    private String dataRecebimento = "";
    private String infoComplementar = "";
    private String valorTributos = "";
    /**
     * Raw DigestValue text from the signature; buildQrCode hex-encodes its UTF-8 bytes when
     * tipoEmissao is not "1".
     */
    private String digestValue = "";
    private String mensagemSefaz = "";
    /**
     * Scratch slot for the item being built in parseTag case 15; it is set back to null after each
     * item is added to itens.
     */
    private MessageField itemAtual;
    /**
     * Same scratch role for case 22, reset to null after each payment is added to pagamentos.
     */
    private NamedValue pagamentoAtual;


    /**
     * The bytes go to XmlResponse and no field is filled until parseDocument or parseTag runs, so
     * before that every getter returns "" or an empty list.
     */
    public NfceXmlReader(byte[] data)
    {
        super(data);
    }


    /**
     * Accepts "path=" followed by a file path, read through PrintUtils.readTextFile, or "base64="
     * followed by encoded data, decoded through PrintUtils.decodeBase64. Any other input passes
     * through unchanged. The result is checked only after that step, so empty file content, empty
     * decoded data and an empty plain string all raise the same Exception.
     */
    public static String decodeInput(String input) throws Exception
    {
        if (input.startsWith("path="))
        {
            // replaceFirst takes a regular expression, but "path=" has no special characters, so
            // this just drops the first occurrence of the prefix.
            input = PrintUtils.readTextFile(input.replaceFirst("path=", ""));
        }
        else if (input.startsWith("base64="))
        {
            String base64 = input.replaceFirst("base64=", "");
            byte[] decoded = PrintUtils.decodeBase64(base64);
            // No charset is passed, so the decoded bytes become text with the platform default
            // charset.
            input = new String(decoded);
        }
        if (input.isEmpty()){
            throw new Exception("Nenhum dado recebido");
        }
        return input;
    }


    public String getNomeDestinatario()
    {
        return nomeDestinatario;
    }

    /**
     * Returns the live list, so callers that add or remove entries change what this reader holds.
     */
    public ArrayList<MessageField> getItens()
    {
        return itens;
    }

    public String getNomeEmitente() {
        return nomeEmitente;
    }

    public String getSerie()
    {
        return serie;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public String getTipoEmissao() {
        return tipoEmissao;
    }

    public String getValorDesconto() {
        return valorDesconto;
    }

    public String getValorFrete() {
        return valorFrete;
    }

    public String getValorNota() {
        return valorNota;
    }

    public String getValorOutros() {
        return valorOutros;
    }

    public String getValorProdutos() {
        return valorProdutos;
    }

    public String getValorSeguro() {
        return valorSeguro;
    }

    public String getValorTributos() {
        return valorTributos;
    }

    public String getTroco() {
        return troco;
    }

    public String getMensagemSefaz() {
        return mensagemSefaz;
    }

    /**
     * Maps a numeric state code to a fixed address: tipo 1 selects the consultation list, any
     * other tipo the QR code list. Inside many cases ambiente decides: the value 1 picks the first
     * address, every other parsed value the second. Codes absent from the chosen switch leave the
     * result "", which parseTag case 3 treats as failure. parseTag calls this with tipo 1 and
     * buildQrCode with 0.
     */
    public String getUrlByUf(int uf, int tipo)
    {
        String url = "";
        // This local hides the field of the same name. It is parsed from getAmbiente on each call,
        // so parseTag case 3 stores tpAmb before it calls this method.
        int ambiente = PrintUtils.parseIntSafe(getAmbiente());
        //ambiente: 1 prod 2 homologacao
        if (tipo != 1){//QRCODE
            switch (uf){
                case 43://Rs
                    url = "https://www.sefaz.rs.gov.br/NFCE/NFCE-COM.aspx"; break;
                case 41://Pr
                    url = "http://www.fazenda.pr.gov.br/nfce/qrcode?"; break;
                case 35://Sp
                    if (ambiente == 1){
                        url = "https://www.nfce.fazenda.sp.gov.br/qrcode";
                    } else{
                        url = "https://www.homologacao.nfce.fazenda.sp.gov.br/qrcode";
                    }
                    break;
                case 33://Rj
                    url = "http://www4.fazenda.rj.gov.br/consultaNFCe/QRCode?p="; break;
                case 29://BA
                    if (ambiente == 1){
                        url = "http://nfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx";
                    } else{
                        url = "http://hnfe.sefaz.ba.gov.br/servicos/nfce/modulos/geral/NFCEC_consulta_chave_acesso.aspx";
                    }
                    break;
                case 28://SE
                    if (ambiente == 1){
                        url = "http://www.nfce.se.gov.br/portal/consultarNFCe.jsp";
                    } else{
                        url = "http://www.hom.nfe.se.gov.br/portal/consultarNFCe.jsp";
                    }
                    break;
                case 27://AL
                    url = "http://nfce.sefaz.al.gov.br/QRCode/consultarNFCe.jsp";
                    break;
                case 26://PE
                    if (ambiente == 1){
                        url = "http://nfce.sefaz.pe.gov.br/nfce-web/consultarNFCe";
                    } else{
                        url = "http://nfcehomolog.sefaz.pe.gov.br/nfce-web/consultarNFCe";
                    }
                    break;
                case 25://PB
                    if (ambiente == 1){
                        url = "http://www.receita.pb.gov.br/nfce?p=";
                    } else{
                        url = "http://www.receita.pb.gov.br/nfcehom?p=";
                    }
                    break;
                case 24://RN
                    if (ambiente == 1){
                        url = "http://nfce.set.rn.gov.br/consultarNFCe.aspx";
                    } else{
                        url = "http://hom.nfce.set.rn.gov.br/consultarNFCe.aspx";
                    }
                    break;
                // This case assigns nothing, so code 23 yields "" whenever tipo is not 1.
                case 23://CE
                    break;
                case 22://PI
                    if (ambiente == 1){
                        url = "http://webas.sefaz.pi.gov.br/nfceweb/consultarNFCe.jsf";
                    } else{
                        url = "http://webas.sefaz.pi.gov.br/nfceweb-homologacao/consultarNFCe.jsf";
                    }
                    break;
                case 21://MA
                    if (ambiente == 1){
                        url = "nfce.sefaz.ma.gov.br/portal/consultarNFCe.jsp";
                    } else{
                        url = "homologacao.sefaz.ma.gov.br/portal/consultarNFCe.jsp";
                    }
                    break;
                case 53://DF
                    url = "http://dec.fazenda.df.gov.br/ConsultarNFCe.aspx"; break;
                case 52://GO
                    if (ambiente == 1){
                        url = "http://nfe.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe";
                    } else{
                        url = "http://homolog.sefaz.go.gov.br/nfeweb/sites/nfce/danfeNFCe";
                    }
                    break;
                case 51://MT
                    if (ambiente == 1){
                        url = "http://www.sefaz.mt.gov.br/nfce/consultanfce";
                    } else{
                        url = "http://homologacao.sefaz.mt.gov.br/nfce/consultanfce";
                    }
                    break;
                case 50://MS
                    url = "http://www.dfe.ms.gov.br/nfce/qrcode?"; break;
                case 16://AP
                    if (ambiente == 1){
                        url = "https://www.sefaz.ap.gov.br/nfce/nfcep.php";
                    } else{
                        url = "https://www.sefaz.ap.gov.br/nfcehml/nfce.php";
                    }
                    break;
                case 15://PA
                    if (ambiente == 1){
                        url = "https://appnfc.sefa.pa.gov.br/portal/view/consultas/nfce/nfceForm.seam";
                    } else{
                        url = "https://appnfc.sefa.pa.gov.br/portal-homologacao/view/consultas/nfce/nfceForm.seam";
                    }
                    break;
                case 14://RR
                    if (ambiente == 1){
                        url = "https://www.sefaz.rr.gov.br/nfce/servlet/qrcode";
                    } else{
                        url = "http://200.174.88.103:8080/nfce/servlet/qrcode";
                    }
                    break;
                case 13://AM
                    if (ambiente == 1){
                        url = "sistemas.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp?chNFe=";
                    } else{
                        url = "homnfce.sefaz.am.gov.br/nfceweb/consultarNFCe.jsp?chNFe=";
                    }
                    break;
                case 12://AC
                    if (ambiente == 1){
                        url = "http://www.sefaznet.ac.gov.br/nfce/qrcode?";
                    } else{
                        url = "http://www.hml.sefaznet.ac.gov.br/nfce/qrcode?";
                    }
                    break;
                case 11://RO
                    url = "http://www.nfce.sefin.ro.gov.br/consultanfce/consulta.jsp"; break;
                case 17://TO
                    if (ambiente == 1){
                        url = "http://apps.sefaz.to.gov.br/portal-nfce/qrcodeNFCe";
                    } else{
                        url = "http://apps.sefaz.to.gov.br/portal-nfce-homologacao/qrcodeNFCe";
                    }
                    break;
            }
        } else {//URL CONSULTA
            switch (uf)
            {
                case 43://Rs
                    url = "www.sefaz.rs.gov.br/nfce/consulta"; break;
                case 41://Pr
                    url = "www.fazenda.pr.gov.br/nfce/consulta"; break;
                case 35://Sp
                    if (ambiente == 1){
                        url = "https://www.nfce.fazenda.sp.gov.br/consulta";
                    } else{
                        url = "https://www.homologacao.nfce.fazenda.sp.gov.br/consulta";
                    }
                    break;
                case 33://Rj
                    url = "www.fazenda.rj.gov.br/nfce/consulta"; break;
                case 32://ES
                    url = "www.sefaz.es.gov.br/nfce/consulta"; break;
                case 31://Mg
                    url = "www.fazenda.mg.gov.br/nfce/consulta"; break;
                case 29://BA
                    if (ambiente == 1){
                        url = "http://www.sefaz.ba.gov.br/nfce/consulta";
                    } else{
                        url = "http://hinternet.sefaz.ba.gov.br/nfce/consulta";
                    }
                    break;
                case 28://SE
                    url = "www.sefaz.se.gov.br/nfce/consulta"; break;
                case 27://AL
                    url = "www.sefaz.al.gov.br/nfce/consulta"; break;
                case 26://PE
                    url = "www.sefaz.pe.gov.br/nfce/consulta"; break;
                case 25://PB
                    if (ambiente == 1){
                        url = "www.receita.pb.gov.br/nfce/consulta";
                    } else{
                        url = "www.receita.pb.gov.br/nfcehom";
                    }
                    break;
                case 24://RN
                    url = "www.set.rn.gov.br/nfce/consulta"; break;
                case 23://CE
                    url = "www.sefaz.ce.gov.br/nfce/consulta"; break;
                case 22://PI
                    url = "www.sefaz.pi.gov.br/nfce/consulta"; break;
                case 21://MA
                    url = "www.sefaz.ma.gov.br/nfce/consulta"; break;
                case 53://DF
                    url = "www.fazenda.df.gov.br/nfce/consulta"; break;
                case 52://GO
                    url = "www.sefaz.go.gov.br/nfce/consulta"; break;
                case 51://MT
                    url = "www.sefaz.mt.gov.br/nfce/consulta"; break;
                case 50://MS
                    url = "www.dfe.ms.gov.br/nfce/consulta"; break;
                case 16://AP
                    url = "www.sefaz.ap.gov.br/nfce/consulta"; break;
                case 15://PA
                    url = "www.sefa.pa.gov.br/nfce/consulta"; break;
                case 14://RR
                    url = "www.sefaz.rr.gov.br/nfce/consulta"; break;
                case 13://AM
                    url = "www.sefaz.am.gov.br/nfce/consulta"; break;
                case 12://AC
                    url = "www.sefaznet.ac.gov.br/nfce/consulta"; break;
                case 11://RO
                    url = "www.sefin.ro.gov.br/nfce/consulta"; break;
                case 17://TO
                    url = "www.sefaz.to.gov.br/nfce/consulta"; break;
            }
        }
        // Every path starts from "" and assigns only literals, so the result is never null.
        return url;
    }
    /**
     * Builds the issuer block from the values parseTag cases 5 to 8 stored. Bit 7 of impressoras
     * appends " IE: ", the state registration and a line break. Without bit 7, the tax id and the
     * issuer name share one line, separated by a space. With doisColunas the name is wrapped in
     * EscPosCommands.BOLD_ON and BOLD_OFF; otherwise the same text comes out without those
     * commands.
     */
    public char[] formatEmitente(int impressoras,
                                   boolean doisColunas)
    {
        String result;
        BitSet impressao = new BitSet(16);
        impressao = PrintUtils.toBitSet16(impressoras);
        String cabecalho = getCnpjEmitente();
        // PrintUtils.toBitSet16 turns the int mask into bits; bit 7 controls only this IE part of
        // the header.
        if (impressao.get(7))
        {
            cabecalho = cabecalho + " IE: " + getIe() + "\n";
        }
        if (doisColunas)
        {
            result = cabecalho + new String(EscPosCommands.BOLD_ON) + " " + getNomeEmitente() + "\n"
                    + new String(EscPosCommands.BOLD_OFF) + getEnderecoEmitente() + "\n";
        }
        else
        {
            result = cabecalho + " " + getNomeEmitente() + "\n" + getEnderecoEmitente() + "\n";
        }
        return result.toCharArray();
    }
    /**
     * Returns the column header that matches formatItem rows. Only colunas 64 uses the fixed
     * strings here; any other width, 65 included, gets its header from ReceiptLineFormatter.
     */
    public char[] formatItemHeader(int impressoras, int colunas)
    {
        BitSet impressao = new BitSet(16);
        String result;
        impressao = PrintUtils.toBitSet16(impressoras);

        if (colunas == 64)
        {
            // Bit 8 adds the leading item number column and bit 1 widens the code column.
            // formatItem tests the same bits, so each string here pairs with one of its branches.
            if (impressao.get(8))
            {
                if (impressao.get(1))
                {
                    result = "N   Código        Descrição        Qtde  UN   Vl Unit   Vl Total";
                }
                else
                {
                    result = "N   Código  Descrição              Qtde  UN   Vl Unit   Vl Total";
                }
            }
            else
            {
                if (!(impressao.get(1)))
                {
                    result = "Código  Descrição                  Qtde  UN   Vl Unit   Vl Total";
                }
                else
                {
                    result = "Código        Descrição            Qtde  UN   Vl Unit   Vl Total";
                }
            }
        }
        else
        {
            // The new formatter over channel is also stored in the inherited lineFormatter field,
            // replacing the previous one on every call.
            ReceiptLineFormatter formatter = lineFormatter = new ReceiptLineFormatter(channel);
            result = new String(formatter.formatHeaderLine(impressoras));
        }
        return result.toCharArray();
    }
    /**
     * Builds one item row in the fixed layout when colunas is 64 or 65; other widths go to
     * ReceiptLineFormatter. Bit 8 adds the item number column. Bit 1 widens the code column and
     * shows getGtin() unless it is "SEM GTIN". Bit 2 puts the full description on its own line.
     */
    public char[] formatItem(MessageField item, int impressoras, int colunas)
    {
        BitSet impressao = new BitSet(16);
        String cabecalho;
        impressao = PrintUtils.toBitSet16(impressoras);
        // In the fixed layout the field widths passed here add up to 64 when the description stays
        // on the row. Example with colunas 64, bits 8 and 1 set, bit 2 clear: number 3 + space +
        // code 14 = 18; description 64 - 50 = 14 plus a space = 33; quantity 7 plus a space = 41;
        // unit 3 = 44; unit price 9 plus a space = 54; total 10 = 64. With 65 the description gets
        // one more character.
        if ((colunas == 64) || (colunas == 65))
        {
            if (impressao.get(8))
            {
                if (impressao.get(1))
                {
                    // Compares getGtin() itself, so any other text, including empty, is printed in
                    // the code column.
                    if (!item.getGtin().equals("SEM GTIN"))
                    {
                        cabecalho = PrintUtils.padRight(item.getItemNumber(), 3, ' ', true) + " "
                                + PrintUtils.padRight(item.getGtin(), 14, ' ', true);
                    }
                    else
                    {
                        cabecalho = PrintUtils.padRight(item.getItemNumber(), 3, ' ', true) + " "
                                + PrintUtils.padRight(item.getCode(), 14, ' ', true);
                    }
                }
                else
                {
                    cabecalho = PrintUtils.padRight(item.getItemNumber(), 3, ' ', true) + " "
                            + PrintUtils.padRight(item.getCode(), 8, ' ', true);
                }
            }
            else
            {
                if (impressao.get(1))
                {
                    if (!item.getGtin().equals("SEM GTIN"))
                    {
                        cabecalho = PrintUtils.padRight(item.getGtin(), 13, ' ', true) + " ";
                    }
                    else
                    {
                        cabecalho = PrintUtils.padRight(item.getCode(), 13, ' ', true) + " ";
                    }
                }
                else
                {
                    cabecalho = PrintUtils.padRight(item.getCode(), 7, ' ', true) + " ";
                }
            }

            // The description width is whatever the other columns leave: colunas - 50 with a
            // number and a wide code, colunas - 44 with a number and a narrow code or with a wide
            // code alone, and colunas - 38 with a narrow code alone.
            if (impressao.get(8))
            {
                if (impressao.get(1))
                {
                    if (!(impressao.get(2)))
                    {
                        cabecalho = cabecalho + PrintUtils.padRight(item.getDescription(), (colunas - 50),
                                ' ', true)
                                + " ";
                    }
                    else
                    {
                        // With bit 2 the full description ends the line unpadded. The next line
                        // starts with 34 spaces plus one more, so the 5-wide quantity that follows
                        // ends at the same column as the quantity on a single row.
                        cabecalho = cabecalho + item.getDescription() + "\n                                  ";
                        cabecalho = cabecalho + " ";
                    }
                }
                else
                {
                    if (!(impressao.get(2)))
                    {
                        cabecalho = cabecalho + PrintUtils.padRight(item.getDescription(), (colunas - 44),
                                ' ', true)
                                + " ";
                    }
                    else
                    {
                        cabecalho = cabecalho + item.getDescription() + "\n                                  ";
                        cabecalho = cabecalho + " ";
                    }
                }
            }
            else
            {
                // Without bit 8 the wrapped form uses the same 35-character indent, so unit, unit
                // price and total stay aligned whichever bits are set.
                if (impressao.get(2))
                {
                    cabecalho = cabecalho + item.getDescription() + "\n                                  ";
                    cabecalho = cabecalho + " ";
                }
                else
                {
                    if (impressao.get(1))
                    {
                        cabecalho = cabecalho + PrintUtils.padRight(item.getDescription(), (colunas - 44),
                                ' ', true)
                                + " ";
                    }
                    else
                    {
                        cabecalho = cabecalho + PrintUtils.padRight(item.getDescription(), (colunas - 38),
                                ' ', true)
                                + " ";
                    }
                }
            }
            // quantidade com 7 posições só quando a descrição cabe na mesma linha do item numerado
            if (impressao.get(8) && !(impressao.get(2)))
            {
                // Either way the unit column starts at 41: 33 + 7 + 1 on a numbered single row,
                // and 35 + 5 + 1 otherwise, including after the wrapped indent. Dots in the
                // quantity become commas for printing.
                cabecalho = cabecalho + PrintUtils.padLeft(item.getQuantity().replace(".", ","), 7, ' ', true)
                        + " ";
            }
            else
            {
                cabecalho = cabecalho + PrintUtils.padLeft(item.getQuantity().replace(".", ","), 5, ' ', true) + " ";
            }

            cabecalho = cabecalho + PrintUtils.padRight(item.getUnit(), 3, ' ', true);
            double valor;
            try
            {
                // Unit price text that does not parse is printed with its stack trace and shown as
                // zero, so one bad value does not abort the row.
                valor = Double.parseDouble(item.getUnitPrice());
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
                valor = 0.00;
            }
            // The parsed price goes through PrintUtils.formatDecimal before the inherited
            // formatAmount and is right-aligned in 9 characters.
            cabecalho = cabecalho + PrintUtils.padLeft(formatAmount(PrintUtils.formatDecimal(valor)), 9,
                    ' ', true) + " ";
            // The total goes to formatAmount straight from its XML text, with no parse step like
            // the unit price.
            cabecalho = cabecalho + PrintUtils.padLeft(formatAmount(item.getTotal()), 10, ' ', true);
        }
        else
        {
            // Replaces lineFormatter in the same way formatItemHeader does.
            ReceiptLineFormatter formatter = lineFormatter = new ReceiptLineFormatter(channel);
            cabecalho = new String(formatter.formatItemLine(impressoras, item));
        }
        return cabecalho.toCharArray();


    }






    /**
     * Reads the group of values picked by tag and returns true. It returns false when tag is past
     * the last case, or when case 3 cannot find an address. parseDocument stops at the first
     * false. Re-running a tag overwrites scalar fields but appends to itens and pagamentos. Order
     * matters: case 14 overrides the address case 12 stored, and case 3 needs ambiente from its
     * own first step.
     */
    public boolean parseTag(int tag){
        String tagname;
        switch (tag)
        {
            case 0:
                tagname = "nfeProc|NFe|infNFe|ide|nNF";
                setNumeroNf(selectTextContent(tagname));
                break;
            case 1:
                tagname = "nfeProc|NFe|infNFe|ide|serie";
                setSerie(selectTextContent(tagname));
                break;
            case 2:
                tagname = "nfeProc|NFe|infNFe|ide|dhEmi";
                setDataEmissao(selectTextContent(tagname));
                Log.i("ImplementacaoOBJXMLNFCE","PreencheOBJ: \n\n=========================\nTESTE CASE2 OK.........................................................\n");
                break;
            case 3:

                // ambiente is stored before getUrlByUf runs below, because that method reads it to
                // choose between addresses.
                tagname = "nfeProc|NFe|infNFe|ide|tpAmb";
                setAmbiente(selectTextContent(tagname));

                tagname = "nfeProc|NFe|infNFeSupl|urlChave";
                // A urlChave in the supplementary block becomes the first line as it is; only
                // without it is an address looked up from the state code.
                String qrcode = selectTextContent(tagname);
                if (!qrcode.isEmpty())
                {
                    qrcode += "\n";
                    // Appends the text PrintUtils.substringAt takes from the infNFe Id attribute
                    // with arguments 3 and 44, after a newline.
                    qrcode += PrintUtils.substringAt(selectText("nfeProc|NFe|infNFe|Id"), 3, 44);
                    int inicio = qrcode.length();
                    // Each pass inserts one space and moves inicio back 4 while the text grows by
                    // 1. After k passes the test is L - 4k > L + k - 54, which holds for k up to
                    // 10. So 11 spaces go in at L, L-4, …, L-40, splitting the last 44 characters
                    // into groups of 4 and adding one space at the end: the 55 characters
                    // buildQrCode takes back.
                    while (inicio > qrcode.length() - 54)
                    {
                        qrcode = PrintUtils.insertAt(qrcode, inicio, " ");
                        inicio -= 4;
                    }
                    Log.i("ImplementacaoOBJXMLNFCE","PreencheOBJ: \n\n=========================\nTESTE CASE3 OK.........................................................\n");

                }
                else
                {
                    // Without urlChave the state code is read from the same Id attribute through
                    // substringAt with arguments 3 and 2, the same offset the key text starts
                    // from.
                    int uf = PrintUtils
                            .parseIntSafe(PrintUtils.substringAt(selectText("nfeProc|NFe|infNFe|Id"), 3, 2));
                    // Logs chaveAcesso as it stands before this case sets it, which is "" on a
                    // first run.
                    Log.i("ImplementacaoOBJXMLNFCE","PreencheOBJ: " + chaveAcesso);
                    String url = getUrlByUf(uf, 1);
                    // An unknown state code ends the whole parse, since parseDocument stops on
                    // false; chaveAcesso and every later tag keep their earlier values.
                    if (url.equals(""))
                    {
                        Log.i("ImplementacaoOBJXMLNFCE","PreencheOBJ: \n\n=========================\nTESTE CASE3 FALSE.........................................................\n");
                        return false;
                    }
                    qrcode = url + "\n";
                    qrcode += PrintUtils.substringAt(selectText("nfeProc|NFe|infNFe|Id"), 3, 44);
                    int inicio = qrcode.length();
                    while (inicio > qrcode.length() - 54)
                    {
                        qrcode = PrintUtils.insertAt(qrcode, inicio, " ");
                        inicio -= 4;
                    }
                    Log.i("ImplementacaoOBJXMLNFCE","PreencheOBJ: \n\n=========================\nTESTE CASE3 OK 2.........................................................\n");


                }
                // Stored together with its address line; buildQrCode trims it back to the key.
                setChaveAcesso(qrcode);
                break;
            case 4:
                tagname = "nfeProc|NFe|infNFe|ide|tpEmis";
                setTipoEmissao(selectTextContent(tagname));
                break;
            case 5://cnpj do emitente
                tagname = "nfeProc|NFe|infNFe|emit|CNPJ";
                String documento = selectTextContent(tagname);
                // Each insert shifts later positions by the characters already added, so 14 digits
                // 11222333000144 become 11.222.333/0001-44. Unlike case 9, there is no check for
                // empty text here.
                documento = PrintUtils.insertAt(documento, 2, ".");
                documento = PrintUtils.insertAt(documento, 6, ".");
                documento = PrintUtils.insertAt(documento, 10, "/");
                documento = PrintUtils.insertAt(documento, 15, "-");
                // PrintUtils.concatNullSafe joins the formatted number with the "CNPJ " label;
                // formatEmitente prints this value at the start of the issuer block.
                documento = PrintUtils.concatNullSafe(documento, "CNPJ ");
                setCnpjEmitente(documento);
                break;
            case 6:
                tagname = "nfeProc|NFe|infNFe|emit|xNome";
                setNomeEmitente(selectTextContent(tagname));
                break;
            case 7://endereco do emitente
                tagname = "nfeProc|NFe|infNFe|emit|enderEmit|xLgr";
                String endereco = selectTextContent(tagname);

                tagname = "nfeProc|NFe|infNFe|emit|enderEmit|nro";
                // Parts are joined with ", " and single spaces and the result is not trimmed, so
                // absent parts leave extra spaces in the printed address.
                endereco += ", " + selectTextContent(tagname);

                tagname = "nfeProc|NFe|infNFe|emit|enderEmit|xCpl";
                endereco += " " + selectTextContent(tagname);

                tagname = "nfeProc|NFe|infNFe|emit|enderEmit|xBairro";
                endereco += " " + selectTextContent(tagname);

                tagname = "nfeProc|NFe|infNFe|emit|enderEmit|xMun";
                endereco += " " + selectTextContent(tagname);

                tagname = "nfeProc|NFe|infNFe|emit|enderEmit|UF";
                endereco += " " + selectTextContent(tagname);

                setEnderecoEmitente(endereco);
                break;
            case 8://inscricao estadual do emitente
                tagname = "nfeProc|NFe|infNFe|emit|IE";
                setIe(selectTextContent(tagname));
                break;
            case 9://cnpj do destinatario
                tagname = "nfeProc|NFe|infNFe|dest|CNPJ";
                String cnpjDest = selectTextContent(tagname);
                // The value is formatted and stored only when it is non-empty, so a document
                // without a dest CNPJ leaves cnpjDestinatario as it was ("" on a fresh reader).
                if (!cnpjDest.isEmpty())
                {
                    cnpjDest = PrintUtils.insertAt(cnpjDest, 2, ".");
                    cnpjDest = PrintUtils.insertAt(cnpjDest, 6, ".");
                    cnpjDest = PrintUtils.insertAt(cnpjDest, 10, "/");
                    cnpjDest = PrintUtils.insertAt(cnpjDest, 15, "-");
                    setCnpjDestinatario(cnpjDest);
                }
                break;
            case 10://cpf do destinatario
                tagname = "nfeProc|NFe|infNFe|dest|CPF";
                String cpfDest = selectTextContent(tagname);
                if (!cpfDest.isEmpty())
                {
                    // Through the shifting inserts at 3, 7 and 11, the 11 digits 12345678901
                    // become 123.456.789-01. Unlike case 9, the setter below runs even on empty
                    // text.
                    cpfDest = PrintUtils.insertAt(cpfDest, 3, ".");
                    cpfDest = PrintUtils.insertAt(cpfDest, 7, ".");
                    cpfDest = PrintUtils.insertAt(cpfDest, 11, "-");
                }
                setCpfDestinatario(cpfDest);
                break;
            case 11://id estrangeiro do destinatario
                tagname = "nfeProc|NFe|infNFe|dest|idEstrangeiro";
                setIdEstrangeiro(selectTextContent(tagname));
                break;
            case 12:
                tagname = "nfeProc|NFe|infNFe|dest|enderDest|xLgr";
                // Reuses the endereco variable declared in case 7 of the same switch. It is
                // assigned before use here, so case 7 need not have run.
                endereco = selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|dest|enderDest|nro";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|dest|enderDest|xCpl";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|dest|enderDest|xBairro";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|dest|enderDest|xMun";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|dest|enderDest|UF";
                endereco += selectTextContent(tagname);

                // trim removes spaces only at the ends; empty inner parts still leave double
                // spaces.
                setEnderecoDestinatario(endereco.trim());
                break;
            case 13:
                tagname = "nfeProc|NFe|infNFe|dest|xNome";
                setNomeDestinatario(selectTextContent(tagname));
                break;
            case 14://endereco de entrega substitui o do destinatario
                tagname = "nfeProc|NFe|infNFe|entrega|xLgr";
                endereco = selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|entrega|nro";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|entrega|xCpl";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|entrega|xBairro";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|entrega|xMun";
                endereco += selectTextContent(tagname) + " ";

                tagname = "nfeProc|NFe|infNFe|entrega|UF";
                endereco += selectTextContent(tagname) + " ";

                // A delivery address replaces the recipient address only when at least one of its
                // parts has text. Because parseDocument runs this case after 12, the delivery
                // address wins when both exist.
                if (!endereco.trim().isEmpty())
                {
                    setEnderecoDestinatario(endereco.trim());
                }
                break;
            case 15://produtos
                tagname = "nfeProc|NFe|infNFe|det";
                // A null list leaves itens unchanged; otherwise det nodes are visited in document
                // order.
                NodeList nodes = selectNodeList(tagname);
                if (nodes != null)
                {
                    int size = nodes.getLength();
                    for (int i = 0; i < size; i++)
                    {
                        // pecorre a lista de produtos
                        Node node = nodes.item(i);
                        itemAtual = new MessageField();
                        tagname = "prod";
                        // Each value below is read only when its child element exists and its
                        // first child is a text node. In any other case that field is not set
                        // here.
                        Node itemNode = PrintUtils.findChildNode(node, tagname, false);
                        if (itemNode != null)
                        {
                            tagname = "cProd";
                            Node subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setCode(value);
                                }
                            }
                            tagname = "xProd";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setDescription(value);
                                }
                            }
                            tagname = "qCom";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setQuantity(value);
                                }
                            }
                            tagname = "uCom";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setUnit(value);
                                }
                            }
                            tagname = "vUnCom";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setUnitPrice(value);
                                }
                            }
                            tagname = "vProd";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setTotal(value);
                                }
                            }
                            tagname = "cEAN";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setGtin(value);
                                }
                            }
                            tagname = "vOutro";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setOtherValue(value);
                                }
                            }
                            tagname = "vDesc";
                            subNode = PrintUtils.findChildNode(itemNode, tagname, false);
                            if (subNode != null && subNode.hasChildNodes())
                            {
                                if (subNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                                {
                                    String value = subNode.getFirstChild().getNodeValue();
                                    itemAtual.setValorDesconto(value);
                                }
                            }
                        }
                        // nItem is read from the det element itself, so it is set, and the item
                        // still added, even when prod is missing.
                        String value = PrintUtils.getAttributeValue(node, "nItem");
                        itemAtual.setNumber(value);
                        itens.add(itemAtual);
                        itemAtual = null;
                    }
                }
                break;
            case 16:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vProd";
                setValorProdutos(selectTextContent(tagname));
                break;
            case 17:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vFrete";
                setValorFrete(selectTextContent(tagname));
                break;
            case 18:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vSeg";
                setValorSeguro(selectTextContent(tagname));
                break;
            case 19:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vDesc";
                setValorDesconto(selectTextContent(tagname));
                break;
            case 20:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vOutro";
                setValorOutros(selectTextContent(tagname));
                break;
            case 21:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vNF";
                setValorNota(selectTextContent(tagname));
                break;
            case 22:
                tagname = "nfeProc|NFe|infNFe|pag|detPag";
                NodeList detPagNodes = selectNodeList(tagname);
                if (detPagNodes != null)
                {
                    // tipo e nome seguem do pagamento anterior quando tPag falta ou e desconhecido
                    int tipoPag = 0;
                    String nomePag = "";
                    int total = detPagNodes.getLength();
                    for (int p = 0; p < total; p++)
                    {
                        double valor = 0;
                        Node detPagNode = detPagNodes.item(p);
                        // pecorre a lista de pagamentos
                        Node tPagNode = PrintUtils.findChildNode(detPagNode, "tPag", false);
                        Node vPagNode = PrintUtils.findChildNode(detPagNode, "vPag", false);
                        // A tPag that fails to parse is printed with its stack trace and leaves
                        // tipoPag from the previous entry, as a missing one does.
                        if (tPagNode != null && tPagNode.hasChildNodes())
                        {
                            if (tPagNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                            {
                                try
                                {
                                    tipoPag = Integer.parseInt(tPagNode.getFirstChild().getNodeValue());
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        switch (tipoPag)
                        {
                            case 1:
                                nomePag = "Dinheiro";
                                break;
                            case 2:
                                nomePag = "Cheque";
                                break;
                            case 3:
                                nomePag = "Cartão de Crédito";
                                break;
                            case 4:
                                nomePag = "Cartão de Débito";
                                break;
                            case 5:
                                nomePag = "Crédito Loja";
                                break;
                            case 10:
                                nomePag = "Vale Alimentação";
                                break;
                            case 11:
                                nomePag = "Vale Refeição";
                                break;
                            case 12:
                                nomePag = "Vale Presente";
                                break;
                            case 13:
                                nomePag = "Vale Combustível";
                                break;
                            case 99:
                                nomePag = "Outros";
                                break;
                            // Codes not listed here, such as 6, keep the previous nomePag rather
                            // than clearing it.
                            default:
                                break;
                        }
                        pagamentoAtual = new NamedValue();
                        pagamentoAtual.name = nomePag;
                        // A missing or unparsable vPag gives 0, because valor is reset at the top
                        // of each pass, unlike tipoPag and nomePag.
                        if (vPagNode != null && vPagNode.hasChildNodes())
                        {
                            if (vPagNode.getFirstChild().getNodeType() == Node.TEXT_NODE)
                            {
                                try
                                {
                                    valor = Double.parseDouble(vPagNode.getFirstChild().getNodeValue());
                                }
                                catch (NumberFormatException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        pagamentoAtual.value = valor;
                        pagamentos.add(pagamentoAtual);
                        pagamentoAtual = null;
                    }

                }
                break;
            case 23:
                tagname = "nfeProc|NFe|infNFe|pag|vTroco";
                setTroco(selectTextContent(tagname));
                break;
            case 24:
                tagname = "nfeProc|protNFe|infProt|nProt";
                setProtocolo(selectTextContent(tagname));
                break;
            case 25:
                tagname = "nfeProc|protNFe|infProt|dhRecbto";
                setDataRecebimento(selectTextContent(tagname));
                break;
            case 26:
                tagname = "nfeProc|NFe|infNFe|infAdic|infAdFisco";
                setInfoAdicionalFisco(selectTextContent(tagname));
                break;
            case 27:
                tagname = "nfeProc|NFe|infNFe|infAdic|infCpl";
                setInfoComplementar(selectTextContent(tagname));
                break;
            case 28:
                tagname = "nfeProc|NFe|infNFe|total|ICMSTot|vTotTrib";
                setValorTributos(selectTextContent(tagname));
                break;
            case 29:
                tagname = "nfeProc|NFe|Signature|SignedInfo|Reference|DigestValue";
                setDigestValue(selectTextContent(tagname));
                break;
            case 30:
                tagname = "nfeProc|protNFe|infProt|xMsg";
                setMensagemSefaz(selectTextContent(tagname));
                break;
            case 31:
                tagname = "nfeProc|NFe|infNFe|ide|cUF";
                setCodigoUf(selectTextContent(tagname));
                break;
            default:
                // Tag 32 and above land here, which is how parseDocument learns that every case
                // has been read.
                return false;
        }
        return true;
    }
    public void setCnpjDestinatario(String cnpjDestinatario)
    {
        this.cnpjDestinatario = cnpjDestinatario;
    }

    public void setCnpjEmitente(String cnpjEmitente)
    {
        this.cnpjEmitente = cnpjEmitente;
    }

    public void setCpfDestinatario(String cpfDestinatario)
    {
        this.cpfDestinatario = cpfDestinatario;
    }

    public void setCodigoUf(String codigoUf)
    {
        this.codigoUf = codigoUf;
    }

    public void setChaveAcesso(String chaveAcesso)
    {
        this.chaveAcesso = chaveAcesso;
    }

    public void setDataEmissao(String dataEmissao)
    {
        this.dataEmissao = dataEmissao;
    }

    public void setDataRecebimento(String dataRecebimento)
    {
        this.dataRecebimento = dataRecebimento;
    }

    public void setDigestValue(String digestValue)
    {
        this.digestValue = digestValue;
    }

    public void setEnderecoEmitente(String enderecoEmitente)
    {
        this.enderecoEmitente = enderecoEmitente;
    }

    public void setEnderecoDestinatario(String enderecoDestinatario)
    {
        this.enderecoDestinatario = enderecoDestinatario;
    }

    public void setIdEstrangeiro(String idEstrangeiro)
    {
        this.idEstrangeiro = idEstrangeiro;
    }

    public void setIe(String ie)
    {
        this.ie = ie;
    }

    public void setInfoAdicionalFisco(String adicional)
    {
        // o valor nao e guardado
    }

    public void setInfoComplementar(String info)
    {
        this.infoComplementar = info;
    }

    /**
     * Returns the document's own qrCode text when the supplementary block has one. Otherwise it
     * joins the key, version, ambiente and optional fields with "|" and hashes them with SHA-1
     * together with tokenId and token. It then cuts the token back off, appends the digest in hex
     * and adds the QR code address through PrintUtils.concatNullSafe. It needs parseTag cases 2,
     * 3, 4, 21 and 29 to have run.
     */
    public String buildQrCode(int tokenId, String token)
    {
        String existing = selectTextContent("nfeProc|NFe|infNFeSupl|qrCode");
        if (!existing.isEmpty()) {
            return existing;
        }
        byte[] hash = null;
        String chave;
        String versao = "2|";
        // chaveAcesso carries an address line and 11 grouping spaces. Its last 55 characters are
        // the grouped key, and removing the spaces leaves the bare key.
        chave = PrintUtils.lastChars(getChaveAcesso(), 55).replace(" ", "");
        chave += "|" + versao;
        chave += getAmbiente() + "|";
        // When tipoEmissao is "1" only the key, version and ambiente precede the token part: with
        // ambiente "1", tokenId 1 and token ABC, chave becomes key|2|1|1ABC. Other values also add
        // the date slice, valorNota and the hex digest, each followed by "|".
        if (!getTipoEmissao().equals("1"))
        {
            // tipo de emissao diferente de 1: inclui data de emissao, valor da nota e digest
            chave += PrintUtils.substringAt(getDataEmissao(), 8, 2) + "|";
            chave += getValorNota() + "|";
            chave += PrintUtils.bytesToHex(getDigestValue().getBytes(StandardCharsets.UTF_8), false) + "|";
        }
        // tokenId joins as its decimal int text, with no padding, directly before token.
        chave += tokenId + token;
        try
        {
            // If SHA-1 is unavailable the exception is only printed, and hash keeps its null start
            // value for the hex step below.
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(chave.getBytes(StandardCharsets.UTF_8));
            hash = md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // o token entra no hash mas nao no texto do QR code
        chave = PrintUtils.firstChars(chave, chave.length() - token.length()) + "|";
        // Continuing the example, key|2|1|1ABC loses the 3 characters of ABC and becomes
        // key|2|1|1; then "|" and the hex of the digest are appended.
        chave = chave + PrintUtils.bytesToHex(hash, true);
        // The payload begins with the key, so its first two characters are the state code used to
        // pick the address.
        String uf = PrintUtils.firstChars(chave, 2);
        // Passing 0 selects the QR code address list; a code missing from that list gives "".
        String url = getUrlByUf(PrintUtils.parseIntSafe(uf), 0);
        chave = PrintUtils.concatNullSafe(chave, url);
        // Removes any newline brought in by the address or the parsed text, so the payload is a
        // single line.
        chave = chave.replace(Character.toString('\n'), "");
        return chave;
    }

    /**
     * Calls parseTag with 0, 1, 2 and upward until one returns false, so fields fill in case
     * order. A full run stops at tag 32. A failure in case 3 stops at tag 3 and leaves tags 4 to
     * 31 unread. The result is always true, so that early stop shows only in the logged tag count.
     */
    public boolean parseDocument()
    {
        boolean ret = true;
        int tag = 0;

        while (ret)
        {
            ret = parseTag(tag++);
        }
        Log.i("ImplementacaoOBJXMLNFCE","ConstroiOBJ: =========================TERMINO CONSTROI OBJ.......................\n");
        // tag is already one past the call that returned false, so a full run logs 33 and a stop
        // in case 3 logs 4.
        Log.i("ImplementacaoOBJXMLNFCE","ConstroiOBJ: " + tag);
        return true;
    }

    public void setProtocolo(String protocolo)
    {
        this.protocolo = protocolo;
    }

    /**
     * Holds the punctuated form built by parseTag case 9, or "" when the document has no dest
     * CNPJ.
     */
    public String getCnpjDestinatario() {
        return cnpjDestinatario;
    }

    public void setNomeDestinatario(String nomeDestinatario) {
        this.nomeDestinatario = nomeDestinatario;
    }

    public void setNomeEmitente(String nomeEmitente) {
        this.nomeEmitente = nomeEmitente;
    }

    public String getCnpjEmitente(){
        return cnpjEmitente;
    }

    public String getCpfDestinatario(){
        return cpfDestinatario;
    }

    public void setSerie(String serie){
        this.serie = serie;
    }

    public String getCodigoUf() {
        return codigoUf;
    }

    public void setAmbiente(String ambiente){
        this.ambiente = ambiente;
    }

    /**
     * Returns the address line plus the grouped key, not the bare key; buildQrCode strips it back
     * down.
     */
    public String getChaveAcesso() {
        return chaveAcesso;
    }

    public void setTipoEmissao(String tipoEmissao){
        this.tipoEmissao = tipoEmissao;
    }

    public void setValorDesconto(String valorDesconto){
        this.valorDesconto = valorDesconto;
    }

    public String getDataEmissao() {
        return dataEmissao;
    }

    public void setValorFrete(String valorFrete){
        this.valorFrete = valorFrete;
    }

    public void setValorNota(String valorNota){
        this.valorNota = valorNota;
    }

    public String getDataRecebimento() {
        return dataRecebimento;
    }

    public String getDigestValue(){
        return digestValue;
    }

    public void setValorOutros(String valorOutros){
        this.valorOutros = valorOutros;
    }

    public String getEnderecoEmitente() {
        return enderecoEmitente;
    }

    public String getEnderecoDestinatario() {
        return enderecoDestinatario;
    }

    public String getIdEstrangeiro() {
        return idEstrangeiro;
    }

    public void setValorProdutos(String valorProdutos){
        this.valorProdutos = valorProdutos;
    }

    public void setValorSeguro(String valorSeguro){
        this.valorSeguro = valorSeguro;
    }

    public void setValorTributos(String valorTributos){
        this.valorTributos = valorTributos;
    }

    public void setTroco(String troco){
        this.troco = troco;
    }

    public void setMensagemSefaz(String mensagemSefaz){
        this.mensagemSefaz = mensagemSefaz;
    }

    public String getIe() {
        return ie;
    }

    public String getInfoComplementar() {
        return infoComplementar;
    }

    /**
     * Returns the live list of name and value pairs, in detPag order, that parseTag case 22 built.
     */
    public ArrayList<NamedValue> getPagamentos() {
        return pagamentos;
    }

    public String getNumeroNf() {
        return numeroNf;
    }

    public void setNumeroNf(String numeroNf) {
        this.numeroNf = numeroNf;
    }

    public String getProtocolo() {
        return protocolo;
    }
}
