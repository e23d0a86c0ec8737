/*
 * A plain holder of strings: each value is stored as given and read back unchanged, with no
 * parsing, trimming or number formatting, so a price keeps whatever text the reader put in.
 * getItemNumber returns the field that setNumber writes. A setter given null stores null,
 * replacing the "" default.
 */
package app.message;

/**
 * One item of a fiscal document. CfeReader fills NoOpMessageHandler items (CF-e SAT) and
 * NfceXmlReader fills MessageField items (NFC-e); ReceiptPrinter prints both. Every field starts
 * as "", so an item whose det has no prod still prints.
 */
public class MessageItem
{
	private String number = "";
	private String code = "";
	private String description = "";
	private String quantity = "";
	private String unit = "";
	private String unitPrice = "";
	private String total = "";
	private String otherValue = "";
	private String valorDesconto = "";

	public String getItemNumber()
	{
		return number;
	}

	public void setNumber(String value)
	{
		number = value;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String value)
	{
		code = value;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String value)
	{
		description = value;
	}

	public String getQuantity()
	{
		return quantity;
	}

	public void setQuantity(String value)
	{
		quantity = value;
	}

	public String getUnit()
	{
		return unit;
	}

	public void setUnit(String value)
	{
		unit = value;
	}

	public String getUnitPrice()
	{
		return unitPrice;
	}

	public void setUnitPrice(String value)
	{
		unitPrice = value;
	}

	public String getTotal()
	{
		return total;
	}

	public void setTotal(String value)
	{
		total = value;
	}

	public void setOtherValue(String value)
	{
		otherValue = value;
	}

	public void setValorDesconto(String value)
	{
		valorDesconto = value;
	}
}
