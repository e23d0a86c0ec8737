/*
 * A MessageItem subclass whose six setters have empty bodies, so every value passed to them is
 * discarded; setValorDesconto overrides the inherited method.
 */
package app.message;

public class NoOpMessageHandler extends MessageItem {

	@Override
	public void setValorDesconto(String value)
	{
	}

	public void setIssqnBase(String value)
	{
	}
	
	public void setIssqnDeduction(String value)
	{
	}

	public void setProratedSurcharge(String value)
	{
	}

	public void setProratedDiscount(String value)
	{
	}

	public void setLei12741(String value)
	{
	}
}
