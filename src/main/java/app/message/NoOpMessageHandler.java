package app.message;

public class NoOpMessageHandler extends MessageItem {

	@Override
	public void setValorDesconto(String status)
	{
	}

	public void onConnected(String result)
	{
	}
	
	public void onData(String data)
	{
	}

	public void onError(String message)
	{
	}

	public void onClose(String message)
	{
	}

	public void onTimeout(String message)
	{
	}
}
