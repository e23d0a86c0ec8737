/*
 * Reads a CFe-SAT fiscal coupon in XML and copies its emitter, header, customer, item, total,
 * payment and additional-information values into fields and lists that printing code reads through
 * the getters. The static parseCfeData turns the raw input (a file path, base64 or pipe-delimited
 * text) into XML text. The instance gets its bytes through the XmlResponse constructor. process
 * then calls processField with indices 0, 1, 2 and so on until one returns false, and each index
 * reads one group of values by a pipe-separated element path. process has to run before the
 * getters mean anything, and formatItem lays out one of the collected items as a print line.
 */
package app.message;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import printer.PrintUtils;

// Leitor do cupom XML fiscal
// Esse cupom em XML é utilizado para apresentar CFe-SAT.
public class CfeReader extends XmlResponse {
    /**
     * Every string field starts empty, so a getter returns an empty string for any value that
     * process has not set.
     */
    private String fantasyName = "";
    private String companyName = "";
    private String address = "";
    private String cnpj = "";
    private String ie = "";
    private String im = "";
    private String serialNumber = "";
    private String issueDate = "";
    private String cfeNumber = "";
    private String accessKey = "";
    private String qrCode = "";
    private String customerDocument = "";
    private String customerDocumentRaw = "";
    private String customerName = "";
    private String deliveryAddress = "";
    /**
     * Filled only by field 15, which adds one entry per det element in document order; the list is
     * final and never cleared.
     */
    private final ArrayList<NoOpMessageHandler> items = new ArrayList<>();
    /**
     * Filled only by field 22, which adds one entry per MP element under pgto.
     */
    private final ArrayList<NamedValue> payments = new ArrayList<>();
    private String totalCfe = "";
    private String change = "";
    private String fiscalObs = "";
    private String additionalInfo = "";
    private String cfeLei12741 = "";
    /**
     * Holds an item only while field 15 is building it, and is set back to null once the item is
     * added to items.
     */
    private NoOpMessageHandler currentItem;
    /**
     * Holds a payment only while field 22 is building it, and is null otherwise.
     */
    private NamedValue currentPayment;

    public CfeReader(byte[] bytes) {
        super(bytes);
    }

    // Obtém o XML do CFe a partir de um caminho de arquivo, de base64 ou de texto delimitado por "|"
    public static String parseCfeData(String data) throws Exception {
        // The path= and base64= prefixes are checked only at the very start, and replaceFirst
        // removes just the first occurrence of the prefix.
        String xmlContent = data;
        if (xmlContent.startsWith("path=")) {
            xmlContent = PrintUtils.readTextFile(xmlContent.replaceFirst("path=", ""));
        } else if (xmlContent.startsWith("base64=")) {
            String encodedData = xmlContent.replaceFirst("base64=", "");
            xmlContent = new String(PrintUtils.decodeBase64(encodedData), StandardCharsets.UTF_8);
        }
        // An empty file, empty base64 or bare prefix stops here before any splitting or decoding
        // is tried.
        if (xmlContent.isEmpty()) {
            throw new Exception("Nenhum dado recebido");
        }
        // Pipe-delimited input is split on every pipe and the seventh piece is kept, so
        // "a|b|06000|c|d|e|XML" gives "XML". With six pieces or fewer the text is left unchanged
        // and goes on to the base64 attempt below.
        if (xmlContent.contains("|06000|")) {
            String[] split = xmlContent.split("\\|");
            if (split.length > 6) {
                xmlContent = split[6];
            }
        }
        // Text that still has no <CFe> tag, whether from the pipe format or passed in plain, is
        // taken to be base64 and decoded once.
        if (!xmlContent.contains("<CFe>")) {
            // The decoded bytes are the UTF-8 XML, so accented text reads the same on any host.
            xmlContent = new String(PrintUtils.decodeBase64(xmlContent), StandardCharsets.UTF_8);
        }
        // Reaching this check means neither the direct text nor the one decoding produced a <CFe>
        // tag, so the input is rejected rather than returning text that process could not read.
        if (!xmlContent.contains("<CFe>")) {
            throw new Exception("Nenhum dado obtido");
        }
        return xmlContent;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getCfeLei12741() {
        return this.cfeLei12741;
    }

    public String getChange() {
        return this.change;
    }

    public String getTotalCfe() {
        return this.totalCfe;
    }

    public String getFiscalObs() {
        return this.fiscalObs;
    }

    /**
     * Builds one item line as the name part (code, description, quantity, unit, unit price and
     * description) followed by the item total, right-aligned to maxTotalLength or to the next
     * whole multiple of it. With a 30-character name, a 5-character total and a width of 48, the
     * sum of 35 is below 48, so padRight gets width 43 and the line spans 48. With a 60-character
     * name the sum is 65, ceil(65/48) is 2, padRight gets 96 - 5 = 91, and the line spans two
     * 48-column rows. The columns argument takes no part in the result.
     */
    public char[] formatItem(NoOpMessageHandler item, int columns, int maxTotalLength) {
        String fullName = item.getCode() + " " + item.getDescription() + " " + item.getQuantity()
                + " " + item.getUnit() + " " + item.getUnitPrice() + " X " + item.getDescription();
        // The lengths are held as doubles so that totalLength / maxTotalLength below divides in
        // floating point and Math.ceil can round up. A sum exactly equal to maxTotalLength takes
        // the second branch, where ceil(1.0) gives the same width of one row.
        double nameLength = fullName.length();
        double amountLength = item.getTotal().length();
        double totalLength = nameLength + amountLength;
        return ((totalLength < maxTotalLength
                ? PrintUtils.padRight(fullName, maxTotalLength - item.getTotal().length(), ' ', false)
                : PrintUtils.padRight(fullName, (((int) Math.ceil(totalLength / maxTotalLength)) * maxTotalLength) - item.getTotal().length(), ' ', false))
                + item.getTotal()).toCharArray();
    }

    // Lê o campo de índice fieldType; retorna false quando não há mais campos
    public boolean processField(int fieldType) {
        String fullAddress;
        String paymentMethodName = "";
        // Indices run 0 to 30 in the order process calls them. Some cases depend on that order: 10
        // appends to the date set by 9, and 21 replaces the total set by 11. An index above 30
        // falls to default and ends the loop.
        switch (fieldType) {
            case 0:
                setFantasyName(selectTextContent("CFe|infCFe|emit|xFant"));
                return true;
            case 1:
                setCompanyName(selectTextContent("CFe|infCFe|emit|xNome"));
                return true;
            case 2:
                // Empty address parts still add their separating space, so the trim below removes
                // spaces only at the two ends, and gaps inside the address stay.
                String addressWithoutUf = selectTextContent("CFe|infCFe|emit|enderEmit|xLgr") + " " + selectTextContent("CFe|infCFe|emit|enderEmit|nro") + " " + selectTextContent("CFe|infCFe|emit|enderEmit|xCpl") + " " + selectTextContent("CFe|infCFe|emit|enderEmit|xBairro") + " " + selectTextContent("CFe|infCFe|emit|enderEmit|xMun");
                try {
                    // cUF is stored as a number code, which is parsed and handed to
                    // getUfAbbreviation. If it is empty or not numeric, the catch keeps the
                    // address without it.
                    int uf = Integer.parseInt(selectTextContent("CFe|infCFe|ide|cUF"));
                    fullAddress = addressWithoutUf + " " + getUfAbbreviation(uf);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    fullAddress = addressWithoutUf;
                }
                setAddress(fullAddress.trim());
                return true;
            case 3:
                setCnpj(selectTextContent("CFe|infCFe|emit|CNPJ"));
                return true;
            case 4:
                setIe(selectTextContent("CFe|infCFe|emit|IE"));
                return true;
            case 5:
                setIm(selectTextContent("CFe|infCFe|emit|IM"));
                return true;
            case 6:
                setCnpjAc(selectTextContent("CFe|infCFe|ide|CNPJ"));
                return true;
            case 7:
                setSignAc(selectTextContent("CFe|infCFe|ide|signAC"));
                return true;
            case 8:
                setSerialNumber(selectTextContent("CFe|infCFe|ide|nserieSAT"));
                return true;
            case 9:
                setIssueDate(selectTextContent("CFe|infCFe|ide|dEmi"));
                return true;
            case 10:
                // Concatenates hEmi straight onto the dEmi value from index 9 with no separator,
                // so it depends on index 9 having run first on this instance.
                setIssueDate(getIssueDate() + selectTextContent("CFe|infCFe|ide|hEmi"));
                return true;
            case 11:
                // Every occurrence of "CFe" in the Id value is removed, and the rest becomes the
                // access key. The same string is put into totalCfe, where index 21 later replaces
                // it.
                String id = selectText("CFe|infCFe|Id").replace("CFe", "");
                setTotalCfeValue(id);
                setAccessKey(id);
                return true;
            case 12:
                setCfeNumber(selectTextContent("CFe|infCFe|ide|nCFe"));
                return true;
            case 13:
                // CPF takes precedence, and CNPJ is read only when CPF is empty. If both are
                // empty, the customer document stays empty and no separators are inserted.
                String doc = selectTextContent("CFe|infCFe|dest|CPF");
                if (doc.isEmpty()) {
                    doc = selectTextContent("CFe|infCFe|dest|CNPJ");
                    if (!doc.isEmpty()) {
                        // Formata o CNPJ como 00.000.000/0000-00
                        doc = PrintUtils.insertAt(doc, 2, ".");
                        // Each insert position counts the characters already inserted, so
                        // "11222333000181" becomes "11.222333000181", then "11.222.333000181",
                        // then "11.222.333/000181", and finally "11.222.333/0001-81".
                        doc = PrintUtils.insertAt(doc, 6, ".");
                        doc = PrintUtils.insertAt(doc, 10, "/");
                        doc = PrintUtils.insertAt(doc, 15, "-");
                    }
                } else {
                    // Formata o CPF como 000.000.000-00
                    doc = PrintUtils.insertAt(doc, 3, ".");
                    // As with the CNPJ, the later offsets include the earlier dots: "12345678901"
                    // becomes "123.45678901", then "123.456.78901", then "123.456.789-01".
                    doc = PrintUtils.insertAt(doc, 7, ".");
                    doc = PrintUtils.insertAt(doc, 11, "-");
                }
                setCustomerDocument(doc);
                return true;
            case 14:
                setCustomerName(selectTextContent("CFe|infCFe|dest|xNome"));
                return true;
            case 15:
                // A null list adds no items, and the case still returns true so that the following
                // fields are read.
                NodeList dets = selectNodeList("CFe|infCFe|det");
                if (dets != null) {
                    int nDets = dets.getLength();
                    // Declared outside the loop and assigned only when an item has an imposto
                    // element, so an item without imposto keeps the ISSQN node found for an
                    // earlier item.
                    Node issqn = null;
                    for (int i = 0; i < nDets; i++) {
                        Node node = dets.item(i);
                        this.currentItem = new NoOpMessageHandler();
                        // prod and imposto are looked up among the direct children of each det,
                        // and either one may be absent. A missing prod leaves every product value
                        // unset on the item.
                        Node prod = PrintUtils.findChildNode(node, "prod", false);
                        Node imposto = PrintUtils.findChildNode(node, "imposto", false);
                        if (imposto != null) {
                            issqn = PrintUtils.findChildNode(imposto, "ISSQN", false);
                        }
                        if (prod != null) {
                            Node child = PrintUtils.findChildNode(prod, "cProd", false);
                            // An element whose first child is CDATA, a comment or another element
                            // is skipped and leaves that value unset on the item.
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setCode(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "xProd", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setDescription(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "qCom", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setQuantity(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "uCom", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setUnit(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "vUnCom", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setUnitPrice(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "vProd", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setTotal(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "vDesc", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setValorDesconto(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "vOutro", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setOtherValue(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "vRatDesc", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setProratedDiscount(child.getFirstChild().getNodeValue());
                            }
                            child = PrintUtils.findChildNode(prod, "vRatAcr", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setProratedSurcharge(child.getFirstChild().getNodeValue());
                            }
                        }
                        if (imposto != null) {
                            Node child = PrintUtils.findChildNode(imposto, "vItem12741", false);
                            if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                this.currentItem.setLei12741(child.getFirstChild().getNodeValue());
                            }
                            if (issqn != null) {
                                child = PrintUtils.findChildNode(issqn, "vDeducISSQN", false);
                                if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    this.currentItem.setIssqnDeduction(child.getFirstChild().getNodeValue());
                                }
                                child = PrintUtils.findChildNode(issqn, "vBC", false);
                                if (child != null && child.hasChildNodes() && child.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                                    this.currentItem.setIssqnBase(child.getFirstChild().getNodeValue());
                                }
                            }
                        }
                        // The item number comes from the det element's nItem attribute, not from
                        // the loop index, so the numbering follows the document.
                        this.currentItem.setNumber(PrintUtils.getAttributeValue(node, "nItem"));
                        this.items.add(this.currentItem);
                        // Cleared after each add, so every det gets a new item object and no
                        // values carry over between items.
                        this.currentItem = null;
                    }
                }
                return true;
            case 16:
                setDiscountTotal(selectTextContent("CFe|infCFe|total|ICMSTot|vDesc"));
                return true;
            case 17:
                setOtherTotal(selectTextContent("CFe|infCFe|total|ICMSTot|vOutro"));
                return true;
            case 18:
                setProductsTotal(selectTextContent("CFe|infCFe|total|ICMSTot|vProd"));
                return true;
            case 19:
                setDiscountSubtotal(selectTextContent("CFe|infCFe|total|DescAcrEntr|vDescSubtot"));
                return true;
            case 20:
                setAcresSubtotal(selectTextContent("CFe|infCFe|total|DescAcrEntr|vAcresSubtot"));
                return true;
            case 21:
                setTotalCfeValue(selectTextContent("CFe|infCFe|total|vCFe"));
                return true;
            case 22:
                // Each MP element becomes one NamedValue, in document order, holding a readable
                // method name and the numeric amount.
                NodeList mpNodes = selectNodeList("CFe|infCFe|pgto|MP");
                if (mpNodes != null) {
                    int nPayments = mpNodes.getLength();
                    // Both paymentMethod and paymentMethodName live outside the loop. A payment
                    // whose cMP is missing, not numeric or not in the table below therefore takes
                    // the previous payment's name, and the first payment gets an empty name.
                    int paymentMethod = 0;
                    for (int i = 0; i < nPayments; i++) {
                        Node paymentNode = mpNodes.item(i);
                        Node cMPNode = PrintUtils.findChildNode(paymentNode, "cMP", false);
                        Node vMPNode = PrintUtils.findChildNode(paymentNode, "vMP", false);
                        if (cMPNode != null && cMPNode.hasChildNodes() && cMPNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                            try {
                                paymentMethod = Integer.parseInt(cMPNode.getFirstChild().getNodeValue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the codes listed here change the name, and the default branch
                        // leaves whatever name the previous iteration set.
                        switch (paymentMethod) {
                            case 1:
                                paymentMethodName = "Dinheiro";
                                break;
                            case 2:
                                paymentMethodName = "Cheque";
                                break;
                            case 3:
                                paymentMethodName = "Cartão de Crédito";
                                break;
                            case 4:
                                paymentMethodName = "Cartão de Débito";
                                break;
                            case 5:
                                paymentMethodName = "Crédito Loja";
                                break;
                            case 10:
                                paymentMethodName = "Vale Alimentação";
                                break;
                            case 11:
                                paymentMethodName = "Vale Refeição";
                                break;
                            case 12:
                                paymentMethodName = "Vale Presente";
                                break;
                            case 13:
                                paymentMethodName = "Vale Combustível";
                                break;
                            case 99:
                                paymentMethodName = "Outros";
                                break;
                            default:
                                break;
                        }
                        this.currentPayment = new NamedValue();
                        this.currentPayment.name = paymentMethodName;
                        // A missing or unparseable vMP leaves value at the initial value of
                        // NamedValue, and the payment is still added to the list.
                        if (vMPNode != null && vMPNode.hasChildNodes() && vMPNode.getFirstChild().getNodeType() == Node.TEXT_NODE) {
                            try {
                                this.currentPayment.value = Double.parseDouble(vMPNode.getFirstChild().getNodeValue());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                        this.payments.add(this.currentPayment);
                        this.currentPayment = null;
                    }
                }
                return true;
            case 23:
                setChangeValue(selectTextContent("CFe|infCFe|pgto|vTroco"));
                return true;
            case 24:
                setObsFiscoField(selectTextContent("CFe|infCFe|infAdic|obsFisco|xCampo"));
                return true;
            case 25:
                setFiscalObsText(selectTextContent("CFe|infCFe|infAdic|obsFisco|xTexto"));
                return true;
            case 26:
                setAdditionalInfo(selectTextContent("CFe|infCFe|infAdic|infCpl"));
                return true;
            case 27:
                setCfeLei12741(selectTextContent("CFe|infCFe|total|vCFeLei12741"));
                return true;
            case 28:
                setQrCode(selectTextContent("CFe|infCFe|ide|assinaturaQRCODE"));
                return true;
            case 29:
                // Same CPF-then-CNPJ choice as index 13, but the digits are stored without
                // separators.
                String rawDoc = selectTextContent("CFe|infCFe|dest|CPF");
                if (rawDoc.isEmpty()) {
                    rawDoc = selectTextContent("CFe|infCFe|dest|CNPJ");
                }
                setCustomerDocumentRaw(rawDoc);
                return true;
            case 30:
                // Unlike the emitter address, the delivery address reads its UF as plain text from
                // the entrega element instead of converting a numeric code.
                setDeliveryAddress((selectTextContent("CFe|infCFe|entrega|xLgr") + " " + selectTextContent("CFe|infCFe|entrega|nro") + " " + selectTextContent("CFe|infCFe|entrega|xCpl") + " " + selectTextContent("CFe|infCFe|entrega|xBairro") + " " + selectTextContent("CFe|infCFe|entrega|xMun") + " " + selectTextContent("CFe|infCFe|entrega|UF")).trim());
                return true;
            // The only false return. process relies on it to stop, so a new field must take the
            // next index after 30 to be read.
            default:
                return false;
        }
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public void setCnpjAc(String cnpjAc) {
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setAccessKey(String key) {
        this.accessKey = key;
    }

    public void setCustomerDocument(String customerDocument) {
        this.customerDocument = customerDocument;
    }

    public void setCustomerDocumentRaw(String customerDocumentRaw) {
        this.customerDocumentRaw = customerDocumentRaw;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public void setIm(String im) {
        this.im = im;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setFantasyName(String fantasyName) {
        this.fantasyName = fantasyName;
    }

    public void setCfeNumber(String cfeNumber) {
        this.cfeNumber = cfeNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setSignAc(String signAc) {
    }

    public void setAcresSubtotal(String acresSubtotal) {
    }

    public void setCfeLei12741(String cfeLei12741) {
        this.cfeLei12741 = cfeLei12741;
    }

    public void setDiscountTotal(String discountTotal) {
    }

    public void setDiscountSubtotal(String discountSubtotal) {
    }

    public void setOtherTotal(String otherTotal) {
    }

    public void setProductsTotal(String productsTotal) {
    }

    public void setChangeValue(String change) {
        this.change = change;
    }

    public void setTotalCfeValue(String totalCfe) {
        this.totalCfe = totalCfe;
    }

    public void setObsFiscoField(String obsFiscoField) {
    }

    /**
     * Runs every field index from 0 upward until processField returns false, and always returns
     * true. items and payments are appended to and never cleared, so a second call on the same
     * instance adds every item and payment again.
     */
    public boolean process() {
        boolean keepOnFields = true;
        int typeField = 0;
        // typeField goes up after each call, including the call that returns false, and that last
        // index is just the one past the end.
        while (keepOnFields) {
            keepOnFields = processField(typeField);
            typeField++;
        }
        return true;
    }

    public void setFiscalObsText(String fiscalObs) {
        this.fiscalObs = fiscalObs;
    }

    public String getCnpj() {
        return this.cnpj;
    }

    public String getQrCode() {
        return this.qrCode;
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public String getCustomerDocument() {
        return this.customerDocument;
    }

    public String getCustomerDocumentRaw() {
        return this.customerDocumentRaw;
    }

    public String getIssueDate() {
        return this.issueDate;
    }

    public String getDeliveryAddress() {
        return this.deliveryAddress;
    }

    public String getAddress() {
        return this.address;
    }

    public String getIe() {
        return this.ie;
    }

    public String getIm() {
        return this.im;
    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getFantasyName() {
        return this.fantasyName;
    }

    public String getCfeNumber() {
        return this.cfeNumber;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    /**
     * Returns the list object that field 22 fills, not a copy, so changes made by callers are seen
     * by the reader.
     */
    public ArrayList<NamedValue> getPayments() {
        return this.payments;
    }

    /**
     * Returns the list object that field 15 fills, with items in det order, not a copy.
     */
    public ArrayList<NoOpMessageHandler> getItems() {
        return this.items;
    }
}
