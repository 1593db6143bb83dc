/*
 * Runs the xlsx Generate goal outside Maven and checks its effects. Each test builds the goal with
 * generate(), which injects its parameters by reflection and points output at a fresh temporary
 * folder. The test then calls execute() and checks the workbook written under destDir, the
 * properties left on project, or the exception thrown.
 */
package cern.uab.maven.plugins.xlsx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateTest
{
  /**
   * JUnit creates this folder before each test and deletes it afterwards, so no output carries
   * over between tests.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();

  /**
   * JUnit makes a new test instance per method, so each test starts with empty project properties.
   */
  private final MavenProject project = new MavenProject();

  /**
   * Set by generate(); newFolder fails if target already exists, so generate() can run only once
   * per test.
   */
  private File destDir;

  // Sets the goal's fields as Maven does from its configuration.
  private Generate generate(File srcDir, String srcIncludes, boolean failIfDevicePackageMissing, boolean skip)
      throws Exception
  {
    destDir = temp.newFolder("target");
    Generate mojo = new Generate();
    set(mojo, "project", project);
    set(mojo, "destDir", destDir);
    set(mojo, "destFile", "specs/Spec_Template.xlsx");
    set(mojo, "srcDir", srcDir);
    set(mojo, "srcIncludes", srcIncludes);
    set(mojo, "packageName", "devices");
    set(mojo, "packageVersion", "1.0");
    set(mojo, "failIfDevicePackageMissing", failIfDevicePackageMissing);
    set(mojo, "skip", skip);
    return mojo;
  }

  private static void set(Generate mojo, String name, Object value) throws Exception
  {
    // getDeclaredField sees only fields declared on Generate itself, so a parameter moved to a
    // superclass would throw NoSuchFieldException here.
    Field field = Generate.class.getDeclaredField(name);
    field.setAccessible(true);
    field.set(mojo, value);
  }

  private static File definitions()
  {
    // Relative path, resolved against the working directory, which must be the project root.
    return new File("src/test/resources/definitions");
  }

  @Test
  public void generatesASheetPerDeviceTypeAndPublishesPackages() throws Exception
  {
    // OnOffDeviceType.xml matches both include patterns, yet two sheets are expected, so a file
    // matched twice must still yield one sheet.
    generate(definitions(), "**/*DeviceType.xml, OnOffDeviceType.xml", false, false).execute();

    try (XSSFWorkbook workbook = new XSSFWorkbook(new File(destDir, "specs/Spec_Template.xlsx")))
    {
      assertEquals(2, workbook.getNumberOfSheets());
      Row analogInput = workbook.getSheet("AnalogInput").getRow(0);
      assertEquals("Name", analogInput.getCell(0).getStringCellValue());
      assertEquals("Description", analogInput.getCell(1).getStringCellValue());
      assertEquals("Name", workbook.getSheet("OnOff").getRow(0).getCell(0).getStringCellValue());
    }
    assertEquals("CPC", project.getProperties().getProperty("AnalogInput.package"));
    // OnOff gets no package property, which is the case the next test expects to fail when
    // failIfDevicePackageMissing is true.
    assertFalse(project.getProperties().containsKey("OnOff.package"));
  }

  @Test(expected = MojoFailureException.class)
  public void failsOnAMissingPackageWhenAsked() throws Exception
  {
    generate(definitions(), "OnOffDeviceType.xml", true, false).execute();
  }

  @Test
  public void failsWhenNothingMatches() throws Exception
  {
    try
    {
      generate(definitions(), "**/*Valve.xml", false, false).execute();
      fail();
    }
    catch (MojoExecutionException e)
    {
      assertEquals("No device types found.", e.getMessage());
    }
  }

  @Test
  public void skipReturnsBeforeScanning() throws Exception
  {
    generate(new File("missing"), "**/*DeviceType.xml", false, true).execute();
    // srcDir does not exist, so an empty output folder shows that execute() returned before
    // scanning or writing.
    assertEquals(0, destDir.list().length);
  }

  @Test
  public void reportsAMalformedDefinition() throws Exception
  {
    try
    {
      generate(definitions(), "Malformed.xml", false, false).execute();
      fail();
    }
    catch (MojoExecutionException e)
    {
      // The actual message is passed as the assertion text, so a mismatch shows it; only the fixed
      // prefix is compared.
      assertTrue(e.getMessage(), e.getMessage().startsWith("The specs file could not be generated : "));
    }
  }
}
