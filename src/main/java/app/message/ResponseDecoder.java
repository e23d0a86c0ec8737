package app.message;

import printer.PrintUtils;

/**
 * Decode the response to a readable format
 * */
public class ResponseDecoder extends XmlResponse
{
    protected ResponseDecoder()
    {
        super(null);
    }

    /**
     * Convert the incoming response to a readable format.
     * */
    public static String decodeResponse(String responseText) throws Exception
    {
        if (responseText.startsWith("path=")) //load file
        {
            responseText = responseText.replaceFirst("path=", "");
            responseText = PrintUtils.readTextFile(responseText);
        }
        else if (responseText.startsWith("base64=")) //decode base64
        {
            responseText = responseText.replaceFirst("base64=", "");
            responseText = new String(PrintUtils.decodeBase64(responseText));
        }

        if(responseText.isEmpty())
        {
            throw new Exception("Nenhum dado recebido");
        }

        if (responseText.contains("|07000|"))
        {
            // the seventh field of the pipe-separated response is used
            String[] split = responseText.split("\\|");
            if (split.length > 6)
                responseText = split[6];
        }

        if (!responseText.contains("")) //converte de base64 para string
        {
            responseText = new String(PrintUtils.decodeBase64(responseText));
        }

        if (!responseText.contains(""))
        {
            throw new Exception("Nenhum dado obtido");
        }

        return responseText;
    }
}
