package app.message;

public class MessageField extends MessageItem
{
	private String text = "";
	
	public String getText()
	{
		return text;
	}
	
	public void setText(String value)
	{
		text = value;
	}
}
