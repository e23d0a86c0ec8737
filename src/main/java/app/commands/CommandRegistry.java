/*
 * Holds three fixed lookup tables, one per command family, each mapping a command name to the
 * ordered list of integer codes for its parameters. Static field initializers build the lists
 * first. A static block then registers each list under its name in the matching map. The three
 * package-private getters hand those same maps to callers in app.commands. Everything is set up
 * once, when the class is first initialized, and nothing in the class changes the maps afterwards.
 * A caller picks the map for the family it targets, looks the name up, and reads the list's length
 * as the parameter count and its elements in position order.
 */
package app.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

// Maps each command name to the list of type codes of its parameters
class CommandRegistry {

    /**
     * Command table for the SAT family. Keys are exact, case-sensitive names such as
     * "ConsultarSat", so a lookup with different casing, or with a name that is not registered,
     * gets null from HashMap.get rather than an empty list.
     */
    private static HashMap<String, ArrayList<Integer>> satCommands = new HashMap<>();
    /**
     * Command table for the EPL family. The static block fills it in groups, but HashMap ignores
     * insertion order when iterated, so callers must not rely on that grouping when listing
     * commands.
     */
    private static HashMap<String, ArrayList<Integer>> eplCommands = new HashMap<>();
    /**
     * Command table for the ESC/POS family. "GetVersaoDLL" is registered here and in the other two
     * maps, each time with its own empty list, so the name resolves separately per family and a
     * caller has to choose the map first.
     */
    private static HashMap<String, ArrayList<Integer>> escposCommands = new HashMap<>();

    /**
     * Each list stores one code per parameter in call order. For VendaImpressaSAT, position 0
     * holds 3, positions 1 and 2 hold 9, and size() gives 7 parameters. Wrapping Arrays.asList in
     * a new ArrayList copies the values into a resizable list, so add and remove work on it,
     * unlike on the fixed-size view alone.
     */
    private static ArrayList<Integer> vendaImpressaSatTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3, 9, 9));
    private static ArrayList<Integer> cancelaVendaImpressaSatTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 9, 9));
    private static ArrayList<Integer> consultarStatusEspecificoTypes = new ArrayList<>(Arrays.asList(3, 3, 9));
    private static ArrayList<Integer> criaXmlCancelamentoSatTypes = new ArrayList<>(Arrays.asList(9, 9, 9));
    private static ArrayList<Integer> decodificaBase64Types = new ArrayList<>(Arrays.asList(9));
    private static ArrayList<Integer> ativarSatTypes = new ArrayList<>(Arrays.asList(3, 3, 9, 9, 3));
    private static ArrayList<Integer> enviarDadosVendaTypes = new ArrayList<>(Arrays.asList(3, 9, 9));
    private static ArrayList<Integer> cancelarUltimaVendaTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 9));
    private static ArrayList<Integer> consultarSatTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> testeFimAFimTypes = new ArrayList<>(Arrays.asList(3, 9, 9));
    private static ArrayList<Integer> consultarStatusOperacionalTypes = new ArrayList<>(Arrays.asList(3, 9));
    private static ArrayList<Integer> consultarNumeroSessaoTypes = new ArrayList<>(Arrays.asList(3, 9, 3));
    private static ArrayList<Integer> consultarUltimaSessaoFiscalTypes = new ArrayList<>(Arrays.asList(3, 9));
    private static ArrayList<Integer> configurarInterfaceDeRedeTypes = new ArrayList<>(Arrays.asList(3, 9, 9));
    private static ArrayList<Integer> associarAssinaturaTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 9));
    private static ArrayList<Integer> atualizarSoftwareSatTypes = new ArrayList<>(Arrays.asList(3, 9));
    private static ArrayList<Integer> extrairLogsTypes = new ArrayList<>(Arrays.asList(3, 9));
    private static ArrayList<Integer> bloquearSatTypes = new ArrayList<>(Arrays.asList(3, 9));
    private static ArrayList<Integer> desbloquearSatTypes = new ArrayList<>(Arrays.asList(3, 9));
    private static ArrayList<Integer> trocarCodigoDeAtivacaoTypes = new ArrayList<>(Arrays.asList(3, 9, 3, 9, 9));
    /**
     * An empty list marks a command that takes no parameters. get returns a list of size 0, which
     * callers can tell apart from the null returned for a name that is not registered.
     */
    private static ArrayList<Integer> getVersaoDllSatTypes = new ArrayList<>();

    /**
     * Lists with equal contents, such as this one and those for SetTipoTransferencia and
     * SetSymbolASD (all 3, 9, 9, 3, 3), are still separate objects, so editing one command's list
     * never alters another's.
     */
    private static ArrayList<Integer> setAlturaGapTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3));
    private static ArrayList<Integer> setTipoTransferenciaTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3));
    private static ArrayList<Integer> setBaudrateTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3, 3, 3, 3));
    private static ArrayList<Integer> setSymbolAsdTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3));
    private static ArrayList<Integer> setMedidasTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setBackfeedTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setPrintStPosTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setSensorTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setModoContinuoTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setLengthTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setOffsetLinhaTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setOffsetColunaTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setVelImpressaoTypes = new ArrayList<>(Arrays.asList(3));
    /**
     * SetTamPixel is the only two-parameter entry in the run from SetMedidas to SetMirror; every
     * other list in that run holds a single 3.
     */
    private static ArrayList<Integer> setTamPixelTypes = new ArrayList<>(Arrays.asList(3, 3));
    private static ArrayList<Integer> setCalorTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setQtdeTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setCortarZeroTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setLogicImgModeTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> setMirrorTypes = new ArrayList<>(Arrays.asList(3));

    /**
     * GerarTexto, GerarTextoASD and GerarTextoCourier share one shape, six 3 codes followed by one
     * 9, but each has its own list, so changing one text command's parameters means editing only
     * that list.
     */
    private static ArrayList<Integer> gerarTextoTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 9));
    private static ArrayList<Integer> gerarTextoAsdTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 9));
    private static ArrayList<Integer> gerarTextoCourierTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 9));
    private static ArrayList<Integer> gerarLinhaTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3));
    private static ArrayList<Integer> gerarBoxTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3));
    /**
     * GerarBarCode1D is the only Gerar list whose last code is a 3 placed after its single 9,
     * which puts that 9 at index 7 of 9 entries.
     */
    private static ArrayList<Integer> gerarBarCode1dTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 3, 9, 3));
    private static ArrayList<Integer> gerarQrCodeAutoTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 9));
    /**
     * GerarQRCodeManual and GerarPDF417 have the longest lists in this class, eleven codes each:
     * ten 3 entries and then a 9. A caller checking arguments must therefore expect eleven values
     * in that order.
     */
    private static ArrayList<Integer> gerarQrCodeManualTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 9));
    private static ArrayList<Integer> gerarMaxiCodeTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 3, 9));
    private static ArrayList<Integer> gerarDataMatrixTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 9));
    /**
     * GerarDataBar and GerarDataBarExpanded are the only Gerar lists that end with two 9 codes
     * rather than one.
     */
    private static ArrayList<Integer> gerarDataBarTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 3, 9, 9));
    private static ArrayList<Integer> gerarDataBarExpandedTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 3, 9, 9));
    private static ArrayList<Integer> gerarPdf417Types = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 9));
    private static ArrayList<Integer> gerarImagemTypes = new ArrayList<>(Arrays.asList(3, 3, 9));

    /**
     * Limpa takes a single parameter. Every following EPL list except GetVersaoDLL's begins with
     * the prefix 3, 9, 9, 3, and some add further codes after it; for example, EnviaImagem extends
     * it to eight entries.
     */
    private static ArrayList<Integer> limpaTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> imprimeTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> resetTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> statusTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> statusEplTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> feedTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> testeTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> memoryStatusTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3));
    private static ArrayList<Integer> limpaMemoriaTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> limpaModuloTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3));
    private static ArrayList<Integer> enviaImagemTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3, 3, 9, 9));
    private static ArrayList<Integer> excluiImagemTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 3, 9));
    /**
     * A separate empty list from getVersaoDllSatTypes and getVersaoDllEscposTypes, so the EPL
     * entry for GetVersaoDLL can be changed without touching the other two families.
     */
    private static ArrayList<Integer> getVersaoDllEplTypes = new ArrayList<>();
    private static ArrayList<Integer> despejarArquivoTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3, 9));

    private static ArrayList<Integer> abreConexaoImpressoraTypes = new ArrayList<>(Arrays.asList(3, 9, 9, 3));
    private static ArrayList<Integer> fechaConexaoImpressoraTypes = new ArrayList<>();
    /**
     * ImpressaoTexto opens with a 9 code, as do the QR code, image and XML printing lists below.
     * Code that reads parameter 0 therefore has to consult the list instead of assuming a 3.
     */
    private static ArrayList<Integer> impressaoTextoTypes = new ArrayList<>(Arrays.asList(9, 3, 3, 3));
    private static ArrayList<Integer> corteTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> impressaoQrCodeTypes = new ArrayList<>(Arrays.asList(9, 3, 3));
    private static ArrayList<Integer> impressaoCodigoBarrasTypes = new ArrayList<>(Arrays.asList(3, 9, 3, 3, 3));
    private static ArrayList<Integer> avancaPapelTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> statusImpressoraTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> abreGavetaAltaniaTypes = new ArrayList<>();
    private static ArrayList<Integer> abreGavetaTypes = new ArrayList<>(Arrays.asList(3, 3, 3));
    private static ArrayList<Integer> inicializaImpressoraTypes = new ArrayList<>();
    private static ArrayList<Integer> definePosicaoTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> sinalSonoroTypes = new ArrayList<>(Arrays.asList(3, 3, 3));
    private static ArrayList<Integer> imprimeImagemMemoriaTypes = new ArrayList<>(Arrays.asList(9, 3));
    private static ArrayList<Integer> imprimeXmlSatTypes = new ArrayList<>(Arrays.asList(9, 3));
    private static ArrayList<Integer> imprimeXmlCancelamentoSatTypes = new ArrayList<>(Arrays.asList(9, 9, 3));
    private static ArrayList<Integer> imprimeXmlNfceTypes = new ArrayList<>(Arrays.asList(9, 3, 9, 3));
    /**
     * ModoPagina, ImprimeModoPagina, LimpaBufferModoPagina, ImprimeMPeRetornaPadrao and ModoPadrao
     * all map to empty lists, so each is called with no parameters.
     */
    private static ArrayList<Integer> modoPaginaTypes = new ArrayList<>();
    private static ArrayList<Integer> direcaoImpressaoTypes = new ArrayList<>(Arrays.asList(3));
    /**
     * DefineAreaImpressao takes four parameters, all coded 3, the only multi-parameter list among
     * the page-mode commands.
     */
    private static ArrayList<Integer> defineAreaImpressaoTypes = new ArrayList<>(Arrays.asList(3, 3, 3, 3));
    private static ArrayList<Integer> posicaoImpressaoHorizontalTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> posicaoImpressaoVerticalTypes = new ArrayList<>(Arrays.asList(3));
    private static ArrayList<Integer> imprimeModoPaginaTypes = new ArrayList<>();
    private static ArrayList<Integer> limpaBufferModoPaginaTypes = new ArrayList<>();
    private static ArrayList<Integer> imprimeMPeRetornaPadraoTypes = new ArrayList<>();
    private static ArrayList<Integer> modoPadraoTypes = new ArrayList<>();
    private static ArrayList<Integer> getVersaoDllEscposTypes = new ArrayList<>();
    private static ArrayList<Integer> imprimeImagemTypes = new ArrayList<>(Arrays.asList(9));
    /**
     * ImpressaoPDF417 takes seven parameters here, six 3 codes then a 9. The EPL GerarPDF417 entry
     * has eleven, so the two families' PDF417 commands cannot share a list.
     */
    private static ArrayList<Integer> impressaoPdf417Types = new ArrayList<>(Arrays.asList(3, 3, 3, 3, 3, 3, 9));

    static {
        // This block runs once, when the class is initialized, and after the field initializers
        // above it, because static initializers execute in textual order; moving it above the list
        // fields would make every put store null. Writes made during class initialization are
        // visible to any thread that uses the class afterwards.
        satCommands.put("VendaImpressaSAT", vendaImpressaSatTypes);
        satCommands.put("CancelaVendaImpressaSAT", cancelaVendaImpressaSatTypes);
        satCommands.put("ConsultarStatusEspecifico", consultarStatusEspecificoTypes);
        satCommands.put("CriaXMLCancelamentoSAT", criaXmlCancelamentoSatTypes);
        satCommands.put("DecodificaBase64", decodificaBase64Types);
        satCommands.put("AtivarSAT", ativarSatTypes);
        satCommands.put("EnviarDadosVenda", enviarDadosVendaTypes);
        satCommands.put("CancelarUltimaVenda", cancelarUltimaVendaTypes);
        satCommands.put("ConsultarSat", consultarSatTypes);
        satCommands.put("TesteFimAFim", testeFimAFimTypes);
        satCommands.put("ConsultarStatusOperacional", consultarStatusOperacionalTypes);
        satCommands.put("ConsultarNumeroSessao", consultarNumeroSessaoTypes);
        satCommands.put("ConsultarUltimaSessaoFiscal", consultarUltimaSessaoFiscalTypes);
        satCommands.put("ConfigurarInterfaceDeRede", configurarInterfaceDeRedeTypes);
        satCommands.put("AssociarAssinatura", associarAssinaturaTypes);
        satCommands.put("AtualizarSoftwareSAT", atualizarSoftwareSatTypes);
        satCommands.put("ExtrairLogs", extrairLogsTypes);
        satCommands.put("BloquearSAT", bloquearSatTypes);
        satCommands.put("DesbloquearSAT", desbloquearSatTypes);
        satCommands.put("TrocarCodigoDeAtivacao", trocarCodigoDeAtivacaoTypes);
        // put replaces any earlier value under an equal key, so a repeated name in this block
        // would silently keep only the last list. Each key within each of the three maps is
        // distinct; the same name appears only across different maps.
        satCommands.put("GetVersaoDLL", getVersaoDllSatTypes);

        // The EPL map receives its settings commands here, the Gerar drawing commands from
        // GerarTexto on, and the remaining commands from Limpa on. "Status" and "StatusEPL" are
        // separate keys, each pointing to its own list with identical contents.
        eplCommands.put("SetAlturaGap", setAlturaGapTypes);
        eplCommands.put("SetTipoTransferencia", setTipoTransferenciaTypes);
        eplCommands.put("SetBaudrate", setBaudrateTypes);
        eplCommands.put("SetSymbolASD", setSymbolAsdTypes);
        eplCommands.put("SetMedidas", setMedidasTypes);
        eplCommands.put("SetBackfeed", setBackfeedTypes);
        eplCommands.put("SetPrintStPos", setPrintStPosTypes);
        eplCommands.put("SetSensor", setSensorTypes);
        eplCommands.put("SetModoContinuo", setModoContinuoTypes);
        eplCommands.put("SetLength", setLengthTypes);
        eplCommands.put("SetOffsetLinha", setOffsetLinhaTypes);
        eplCommands.put("SetOffsetColuna", setOffsetColunaTypes);
        eplCommands.put("SetVelImpressao", setVelImpressaoTypes);
        eplCommands.put("SetTamPixel", setTamPixelTypes);
        eplCommands.put("SetCalor", setCalorTypes);
        eplCommands.put("SetQtde", setQtdeTypes);
        eplCommands.put("SetCortarZero", setCortarZeroTypes);
        eplCommands.put("SetLogicImgMode", setLogicImgModeTypes);
        eplCommands.put("SetMirror", setMirrorTypes);

        eplCommands.put("GerarTexto", gerarTextoTypes);
        eplCommands.put("GerarTextoASD", gerarTextoAsdTypes);
        eplCommands.put("GerarTextoCourier", gerarTextoCourierTypes);
        eplCommands.put("GerarLinha", gerarLinhaTypes);
        eplCommands.put("GerarBox", gerarBoxTypes);
        eplCommands.put("GerarBarCode1D", gerarBarCode1dTypes);
        eplCommands.put("GerarQRCodeAuto", gerarQrCodeAutoTypes);
        eplCommands.put("GerarQRCodeManual", gerarQrCodeManualTypes);
        eplCommands.put("GerarMaxiCode", gerarMaxiCodeTypes);
        eplCommands.put("GerarDataMatrix", gerarDataMatrixTypes);
        eplCommands.put("GerarDataBar", gerarDataBarTypes);
        eplCommands.put("GerarDataBarExpanded", gerarDataBarExpandedTypes);
        eplCommands.put("GerarPDF417", gerarPdf417Types);
        eplCommands.put("GerarImagem", gerarImagemTypes);

        eplCommands.put("Limpa", limpaTypes);
        eplCommands.put("Imprime", imprimeTypes);
        eplCommands.put("Reset", resetTypes);
        eplCommands.put("Status", statusTypes);
        eplCommands.put("StatusEPL", statusEplTypes);
        eplCommands.put("Feed", feedTypes);
        eplCommands.put("Teste", testeTypes);
        eplCommands.put("MemoryStatus", memoryStatusTypes);
        eplCommands.put("LimpaMemoria", limpaMemoriaTypes);
        eplCommands.put("LimpaModulo", limpaModuloTypes);
        eplCommands.put("EnviaImagem", enviaImagemTypes);
        eplCommands.put("ExcluiImagem", excluiImagemTypes);
        eplCommands.put("GetVersaoDLL", getVersaoDllEplTypes);
        eplCommands.put("DespejarArquivo", despejarArquivoTypes);

        // ESC/POS registrations. Nine of the names here map to empty lists, against one each in
        // the SAT and EPL maps.
        escposCommands.put("AbreConexaoImpressora", abreConexaoImpressoraTypes);
        escposCommands.put("FechaConexaoImpressora", fechaConexaoImpressoraTypes);
        escposCommands.put("ImpressaoTexto", impressaoTextoTypes);
        escposCommands.put("Corte", corteTypes);
        escposCommands.put("ImpressaoQRCode", impressaoQrCodeTypes);
        escposCommands.put("ImpressaoCodigoBarras", impressaoCodigoBarrasTypes);
        escposCommands.put("AvancaPapel", avancaPapelTypes);
        escposCommands.put("StatusImpressora", statusImpressoraTypes);
        escposCommands.put("AbreGavetaAltania", abreGavetaAltaniaTypes);
        escposCommands.put("AbreGaveta", abreGavetaTypes);
        escposCommands.put("InicializaImpressora", inicializaImpressoraTypes);
        escposCommands.put("DefinePosicao", definePosicaoTypes);
        escposCommands.put("SinalSonoro", sinalSonoroTypes);
        escposCommands.put("ImprimeImagemMemoria", imprimeImagemMemoriaTypes);
        escposCommands.put("ImprimeXMLSAT", imprimeXmlSatTypes);
        escposCommands.put("ImprimeXMLCancelamentoSAT", imprimeXmlCancelamentoSatTypes);
        escposCommands.put("ImprimeXMLNFCe", imprimeXmlNfceTypes);
        escposCommands.put("ModoPagina", modoPaginaTypes);
        escposCommands.put("DirecaoImpressao", direcaoImpressaoTypes);
        escposCommands.put("DefineAreaImpressao", defineAreaImpressaoTypes);
        escposCommands.put("PosicaoImpressaoHorizontal", posicaoImpressaoHorizontalTypes);
        escposCommands.put("PosicaoImpressaoVertical", posicaoImpressaoVerticalTypes);
        escposCommands.put("ImprimeModoPagina", imprimeModoPaginaTypes);
        escposCommands.put("LimpaBufferModoPagina", limpaBufferModoPaginaTypes);
        escposCommands.put("ImprimeMPeRetornaPadrao", imprimeMPeRetornaPadraoTypes);
        escposCommands.put("ModoPadrao", modoPadraoTypes);
        escposCommands.put("GetVersaoDLL", getVersaoDllEscposTypes);
        escposCommands.put("ImprimeImagem", imprimeImagemTypes);
        escposCommands.put("ImpressaoPDF417", impressaoPdf417Types);
    }

    /**
     * Returns the live map, not a copy. A put, a remove or an edit to one of its lists made
     * through the result changes what every later caller in app.commands sees, because only one
     * instance of each table exists.
     */
    static HashMap<String, ArrayList<Integer>> getEplCommands() {
        return eplCommands;
    }

    /**
     * Behaves like getEplCommands for the SAT table. For example,
     * getSatCommands().get("ConsultarSat") yields [3], a single parameter, while get with an
     * unknown name yields null.
     */
    static HashMap<String, ArrayList<Integer>> getSatCommands() {
        return satCommands;
    }

    /**
     * Returns the ESC/POS table by reference. For example,
     * getEscposCommands().get("AbreGaveta").size() is 3, while get("ModoPadrao").size() is 0.
     */
    static HashMap<String, ArrayList<Integer>> getEscposCommands() {
        return escposCommands;
    }
}
