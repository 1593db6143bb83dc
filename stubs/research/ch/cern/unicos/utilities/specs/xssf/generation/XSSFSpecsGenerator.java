// Stand-in for the spec library, which no registry serves: only what the xlsx goal calls.
package research.ch.cern.unicos.utilities.specs.xssf.generation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.ooxml.POIXMLProperties.CustomProperties;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.specs.xssf.model.MetadataReader;

/**
 * Builds the specs template workbook from device type definition files, one sheet per device type:
 * {@code <DeviceType name="AnalogInput" package="CPC"><Attribute name="Name"/></DeviceType>}.
 */
public class XSSFSpecsGenerator
{
  public Workbook generate(String outputFilePath, String packageName, String packageVersion,
      List<File> deviceTypeDefinitions) throws CouldNotSaveSpecsException
  {
    try
    {
      // Keyed by device type name: a device type defined twice keeps its later definition.
      Map<String, Element> deviceTypes = new LinkedHashMap<String, Element>();
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      for (File definition : deviceTypeDefinitions)
      {
        Element deviceType = builder.parse(definition).getDocumentElement();
        deviceTypes.put(deviceType.getAttribute("name"), deviceType);
      }

      XSSFWorkbook workbook = new XSSFWorkbook();
      CustomProperties properties = workbook.getProperties().getCustomProperties();
      properties.addProperty(MetadataReader.PACKAGE_NAME, packageName);
      properties.addProperty(MetadataReader.PACKAGE_VERSION, packageVersion);
      for (Map.Entry<String, Element> entry : deviceTypes.entrySet())
      {
        Row header = workbook.createSheet(entry.getKey()).createRow(0);
        NodeList attributes = entry.getValue().getElementsByTagName("Attribute");
        for (int i = 0; i < attributes.getLength(); i++)
        {
          header.createCell(i).setCellValue(((Element) attributes.item(i)).getAttribute("name"));
        }
        String devicePackage = entry.getValue().getAttribute("package");
        if (!devicePackage.isEmpty())
        {
          properties.addProperty(entry.getKey() + MetadataReader.PACKAGE_SUFFIX, devicePackage);
        }
      }

      File outputFile = new File(outputFilePath);
      outputFile.getAbsoluteFile().getParentFile().mkdirs();
      try (OutputStream out = new FileOutputStream(outputFile))
      {
        workbook.write(out);
      }
      return workbook;
    }
    catch (Exception e)
    {
      throw new CouldNotSaveSpecsException(e.getMessage(), e);
    }
  }
}
