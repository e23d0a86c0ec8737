/*
 * Parses a byte array into a DOM document in the constructor, then answers queries with
 * '|'-separated paths: selectNodeList returns matching elements, selectText an attribute and
 * selectTextContent an element's text. The three selectors walk from the root element through
 * child elements the same way, and return an empty list or string when a step fails. It also
 * formats date-times and amounts, and printDocument sends a fixed command sequence around text
 * written by a PrinterHelper.
 */
package app.message;

import app.printer.PrinterHelper;
import app.printer.ReceiptLineFormatter;
import com.altania.e1.Comunicacao.ConnectionManager;
import printer.EscPosCommands;
import printer.PrintUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlResponse
{
	/**
	 * Mutable pair of a label and a number; the no-argument constructor delegates to the
	 * two-argument one.
	 */
	public static class NamedValue
	{
		public String name;
		public double value;
		
		public NamedValue()
		{
			this("", 0);
		}
		
		public NamedValue(String name, double value)
		{
			this.name = name;
			this.value = value;
		}
	}
	
	/**
	 * Assigned only in the constructor and read by every selector.
	 */
	private Document doc;
	public ConnectionManager channel;
	public ReceiptLineFormatter lineFormatter;

	public XmlResponse(byte[] result)
	{
		String response = new String(result);
		InputStream input = new ByteArrayInputStream(("" + response).getBytes(StandardCharsets.UTF_8));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try
		{
			// Rejects documents with a DOCTYPE declaration where the parser supports this feature;
			// otherwise the exception is swallowed and parsing goes on without it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch (ParserConfigurationException e)
		{
			// the parser in use does not support this feature
		}
	    try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
		    doc = builder.parse(input);
		}
	    catch (ParserConfigurationException | IOException | SAXException e)
		{
			// Failures are rethrown unchecked, so a constructed instance always holds a parsed
			// doc.
			e.printStackTrace();
			throw new IllegalArgumentException(e);
		}
		// Merges adjacent text nodes, which selectTextContent needs because it reads only the
		// first child.
		doc.getDocumentElement().normalize();
	}

	/**
	 * Reads fixed positions (year 0-3, month 5-6, day 8-9, then time pairs at 11, 14 and 17) and
	 * emits DD/MM/YYYY hh:mm:ss. The separator characters are skipped without being checked, and
	 * null or fewer than 19 characters yields a zero-length array.
	 */
	public char[] formatDateTimeBr(String dataFormatadaYYYYMMDDhhmmss)
	{
		if(dataFormatadaYYYYMMDDhhmmss == null)
			return "".toCharArray();
		if(dataFormatadaYYYYMMDDhhmmss.length() < 19)
			return "".toCharArray();
		String result = dataFormatadaYYYYMMDDhhmmss.substring(8, 10) + "/" + dataFormatadaYYYYMMDDhhmmss.substring(5, 7) + "/" + dataFormatadaYYYYMMDDhhmmss.substring(0, 4) + " " + dataFormatadaYYYYMMDDhhmmss.substring(11, 13) + ":" + dataFormatadaYYYYMMDDhhmmss.substring(14, 16) + ":" + dataFormatadaYYYYMMDDhhmmss.substring(17, 19);
		return result.toCharArray();
	}

	/**
	 * Gives the same output for a 14-character YYYYMMDDhhmmss value with no separators.
	 */
	public char[] formatDateTimeCompact(String dataFormatadaYYYYMMDDhhmmss)
	{
		if(dataFormatadaYYYYMMDDhhmmss == null)
			return "".toCharArray();
		if(dataFormatadaYYYYMMDDhhmmss.length() < 14)
			return "".toCharArray();
		String result = dataFormatadaYYYYMMDDhhmmss.substring(6, 8) + "/" + dataFormatadaYYYYMMDDhhmmss.substring(4, 6) + "/" + dataFormatadaYYYYMMDDhhmmss.substring(0, 4) + " " + dataFormatadaYYYYMMDDhhmmss.substring(8, 10) + ":" + dataFormatadaYYYYMMDDhhmmss.substring(10, 12) + ":" + dataFormatadaYYYYMMDDhhmmss.substring(12, 14);
		return result.toCharArray();
	}

	/**
	 * Swaps the decimal point for a comma and inserts up to two group dots, assuming two decimals.
	 * For example, 1234567.89 becomes 1234567,89 (10 chars), then 1234.567,89 with a dot at index
	 * 4, then 1.234.567,89 with a dot at index 1.
	 */
	public String formatAmount(String amountSequential)
	{
		if(amountSequential == null)
			return "";
		amountSequential = amountSequential.replace('.', ','); //troca decimal point por vírgula
		if(amountSequential.length() > 6)
		{
			amountSequential = PrintUtils.insertAt(amountSequential, amountSequential.length() - 6, ".");
		}
		if(amountSequential.length() > 10)
		{
			amountSequential = PrintUtils.insertAt(amountSequential, amountSequential.length() - 10, ".");
		}
		return amountSequential;
	}
	
	/**
	 * Fixed switch from a numeric code to short text; unlisted codes take the default branch.
	 */
	public String getUfAbbreviation(int ufCode)
	{
		switch(ufCode)
		{
		case 11:
			return "";
		case 12:
			return "";
		case 13:
			return "";
		case 14:
			return "RR";
		case 15:
			return "";
		case 16:
			return "";
		case 17:
			return "";
		case 21:
			return "";
		case 22:
			return "";
		case 23:
			return "";
		case 24:
			return "";
		case 25:
			return "";
		case 26:
			return "";
		case 27:
			return "";
		case 28:
			return "";
		case 29:
			return "";
		case 31:
			return "";
		case 32:
			return "";
		case 33:
			return "";
		case 41:
			return "";
		case 42:
			return "";
		case 43:
			return "";
		case 50:
			return "";
		case 51:
			return "";
		case 52:
			return "";
		case 53:
			return "";
		case 35:
			return "";
		default:
			return "";
		}
	}

	public NodeList selectNodeList(String xmlPath)
	{
		// Zero-length list returned on any failure, so callers can iterate without a null check.
		NodeList defaultValue = new NodeList()
		{
			public int getLength()
			{
				return 0;
			}
			
			public Node item(int index)
			{
				return null;
			}
		};
		
		if(xmlPath == null)
		{
			return defaultValue;
		}
		if(xmlPath.isEmpty())
		{
			return defaultValue;
		}
		// The first segment must name the root element; otherwise the second must, and the first
		// is skipped. With root r, both r|a|b and x|r|a|b resolve under r.
		String[] path = xmlPath.split("\\|");
		int rootNodeIndex = 0;
		Node rootNode = doc.getDocumentElement();
		if(!rootNode.getNodeName().equals(path[rootNodeIndex]))
		{
			if(path.length < rootNodeIndex + 2)
			{
				return defaultValue;				
			}
			else
			{
				rootNodeIndex++;
				if(!rootNode.getNodeName().equals(path[rootNodeIndex]))
				{
					return defaultValue;
				}
				else
				{
					rootNodeIndex++;
				}
			}
		}
		else
		{
			rootNodeIndex++;
		}
		// A path naming only the root has no tag left, so it returns the empty list.
		if(path.length < rootNodeIndex + 1)
		{
			return defaultValue;
		}
		// Every middle segment is a child-element step; the last is the tag passed to
		// getElementsByTag.
		for(int i = rootNodeIndex; i < path.length-1; i++)
		{
			rootNode = PrintUtils.findChildNode(rootNode, path[i], false);
			if(rootNode == null)
			{
				return defaultValue;
			}
		}
		return PrintUtils.getElementsByTag(rootNode, path[path.length-1]);
	}
    

	/**
	 * Uses the same walk as selectNodeList, but the last segment names an attribute: r|a|id reads
	 * id on child a of root r.
	 */
	public String selectText(String xmlPath)
	{
		if(xmlPath == null)
		{
			return "";
		}
		if(xmlPath.isEmpty())
		{
			return "";
		}
		String[] path = xmlPath.split("\\|");
		int rootNodeIndex = 0;
		Node rootNode = doc.getDocumentElement();
		if(!rootNode.getNodeName().equals(path[rootNodeIndex]))
		{
			if(path.length < rootNodeIndex + 2)
			{
				return "";				
			}
			else
			{
				rootNodeIndex++;
				if(!rootNode.getNodeName().equals(path[rootNodeIndex]))
				{
					return "";
				}
				else
				{
					rootNodeIndex++;
				}
			}
		}
		else
		{
			rootNodeIndex++;
		}

		if(path.length < rootNodeIndex + 1)
		{
			return "";
		}
		
		for(int i = rootNodeIndex; i < path.length-1; i++)
		{
			rootNode = PrintUtils.findChildNode(rootNode, path[i], false);
			if(rootNode == null)
			{
				return "";
			}
		}
		
		return PrintUtils.getAttributeValue(rootNode, path[path.length-1]);
	}

	/**
	 * Every segment after the root is an element step, so r|a|b reads the text of b, and a path of
	 * just r reads the root's own text.
	 */
	public String selectTextContent(String xmlPath)
	{
		if(xmlPath == null)
		{
			return "";
		}
		if(xmlPath.isEmpty())
		{
			return "";
		}
		String[] path = xmlPath.split("\\|");
		int rootNodeIndex = 0;
		Node rootNode = doc.getDocumentElement();
		if(!rootNode.getNodeName().equals(path[rootNodeIndex]))
		{
			// Uses <=, so a path whose first segment is not the root needs at least three
			// segments.
			if(path.length <= rootNodeIndex + 2)
			{
				return "";				
			}
			else
			{
				rootNodeIndex++;
				if(!rootNode.getNodeName().equals(path[rootNodeIndex]))
				{
					return "";
				}
				else
				{
					rootNodeIndex++;
				}
			}
		}
		else
		{
			rootNodeIndex++;
		}
		
		for(int i = rootNodeIndex; i < path.length; i++)
		{
			rootNode = PrintUtils.findChildNode(rootNode, path[i], false);
			if(rootNode == null)
			{
				return "";
			}
		}
		
		// Only a text or CDATA first child is read; no children or any other first child gives an
		// empty string.
		if( ( rootNode.hasChildNodes() && rootNode.getFirstChild().getNodeType() == Node.TEXT_NODE )
			|| 
			( rootNode.hasChildNodes() && rootNode.getFirstChild().getNodeType() == Node.CDATA_SECTION_NODE  )
			)
		{
			return rootNode.getFirstChild().getNodeValue();
		}
		
		return "";
	}

	/**
	 * Stores conn in channel and sends commands in a fixed order: page mode, cancel page data,
	 * direction, the area only when widthInDots is 1, font B, then the content via currentPrinter,
	 * print page and standard mode.
	 */
	public void printDocument(String xmlContent, int widthInDots, ConnectionManager conn, PrinterHelper currentPrinter)
	{
		channel = conn;

		channel.readData(EscPosCommands.PAGE_MODE);

        channel.readData(new byte[] {});

        channel.readData(EscPosCommands.CANCEL_PAGE_DATA);

        //Seleção da direção de impressão
        channel.readData(EscPosCommands.PRINT_DIRECTION);

        //Seleção da área de impressão
        if(widthInDots == 1)
        {
            //Posiciona na coluna
            channel.readData(EscPosCommands.HORIZONTAL_POSITION);

            //Seleciona tamanho da página
            byte[] widthArray = new byte[]{(byte)0x23, (byte)0x00}; //35 colunas
            channel.readData(widthArray);
        }

        channel.readData(new byte[] {});
        channel.readData(new byte[] {});

        channel.readData(EscPosCommands.FONT_B);

        currentPrinter.writeText(xmlContent);

        channel.readData(EscPosCommands.PRINT_PAGE);

        channel.readData(EscPosCommands.STANDARD_MODE);
	}

}
