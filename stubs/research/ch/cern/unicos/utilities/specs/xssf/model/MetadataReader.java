// Stand-in for the spec library, which no registry serves: only what the xlsx goal calls.
package research.ch.cern.unicos.utilities.specs.xssf.model;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ooxml.POIXMLProperties.CustomProperties;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * Reads back from a specs workbook its device types (its sheets) and the packages kept in its custom properties.
 */
public class MetadataReader
{
  public static final String PACKAGE_NAME = "packageName";
  public static final String PACKAGE_VERSION = "packageVersion";
  public static final String PACKAGE_SUFFIX = ".package";

  public WorkbookMetadata getWorkbookMetadata(XSSFWorkbook workbook)
  {
    CustomProperties properties = workbook.getProperties().getCustomProperties();
    Map<String, DeviceTypeMetadata> deviceTypes = new LinkedHashMap<String, DeviceTypeMetadata>();
    for (int i = 0; i < workbook.getNumberOfSheets(); i++)
    {
      String name = workbook.getSheetName(i);
      CTProperty devicePackage = properties.getProperty(name + PACKAGE_SUFFIX);
      deviceTypes.put(name, new DeviceTypeMetadata(devicePackage == null ? null : devicePackage.getLpwstr()));
    }
    return new WorkbookMetadata(deviceTypes);
  }
}
