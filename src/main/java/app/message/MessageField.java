/*
 * Extends MessageItem with a gtin string property read and written through a getter and setter.
 */
package app.message;

public class MessageField extends MessageItem
{
	private String gtin = "";
	
	public String getGtin()
	{
		return gtin;
	}
	
	public void setGtin(String value)
	{
		gtin = value;
	}
}
