package cern.uab.maven.plugins.xlsx;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jodd.io.findfile.FindFile;
import jodd.io.findfile.WildcardFindFile;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import research.ch.cern.unicos.utilities.specs.CouldNotSaveSpecsException;
import research.ch.cern.unicos.utilities.specs.xssf.generation.XSSFSpecsGenerator;
import research.ch.cern.unicos.utilities.specs.xssf.model.DeviceTypeMetadata;
import research.ch.cern.unicos.utilities.specs.xssf.model.MetadataReader;
import research.ch.cern.unicos.utilities.specs.xssf.model.WorkbookMetadata;

/**
 * Maven plugin that extracts the device type definitions from the property files and injects them as templates into an
 * excel file.
 *
 */
@Mojo(name = "xlsx", requiresProject = false, defaultPhase = LifecyclePhase.COMPILE)
public class Generate extends AbstractMojo
{
  @Parameter(defaultValue = "${project}", required = true, readonly = false)
  protected MavenProject project;

  /**
   * Output directory of the Excel file
   */
  @Parameter(name = "destDir",
             defaultValue = "${project.build.directory}",
             required = true,
             property = "uab.specs.destDir")
  private File destDir;

  /**
   * Output file (Excel file)
   */
  @Parameter(name = "destFile",
             defaultValue = "Spec_Template.xlsx",
             required = true,
             property = "uab.specs.destFile")
  private String destFile;

  /**
   * Path of property files containing the device type definitions.
   */
  @Parameter(name = "srcDir",
             defaultValue = "src/main/resources/",
             required = true,
             property = "uab.specs.srcDir")
  private File srcDir;

  /**
   * Include only the device type definitions property files in the comma-separated list with Ant-style patterns
   */
  @Parameter(name = "srcIncludes",
             defaultValue = "**/*DeviceType.xml",
             required = true,
             property = "uab.specs.srcIncludes")
  private String srcIncludes;

  /**
   * The name of the resources package containing all the device type definitions.
   */
  @Parameter(name = "packageName",
      defaultValue = "${project.artifactId}",
      required = true,
      property = "uab.specs.resourcesName")
  private String packageName;

  /**
   * The version of the resource package including all the device type definitions.
   */
  @Parameter(name = "packageVersion",
      defaultValue = "${project.version}",
      required = true,
      property = "uab.specs.resourcesVersion")
  private String packageVersion;

  /**
   * Fail the build if one of the device types is missing the package property.
   * Note: The UAB ignore the missing package property, by this simply make a assumption that all the device types are from the project which generates the specs file.
   * Is up to the developer to configure the device-types project definition and UAB plugin to be consistent by pointing to the same package name.
   */
  @Parameter(name = "failIfDevicePackageMissing",
      defaultValue = "false",
      required = false,
      property = "uab.specs.failIfDevicePackageMissing")
  private boolean failIfDevicePackageMissing;

  /**
   * Skip the spec file generation for this project. Default is false (the spec file is generated).
   */
  @Parameter(name = "skip",
      defaultValue = "false",
      required = false,
      property = "uab.specs.skip")
  private boolean skip;


  private XSSFSpecsGenerator generator = new XSSFSpecsGenerator();

  private static final Logger LOGGER = Logger.getLogger(Generate.class.getName());

  public void execute() throws MojoExecutionException, MojoFailureException
  {
    // Skipping returns before the source directory is scanned, so a missing srcDir does not fail a
    // skipped build.
    if (this.skip)
    {
      getLog().info("Specs generation is skipped");
      return;
    }

    // An empty result stops the build here, before any workbook is generated or written.
    List<File> deviceTypeDefinitions = getDeviceTypeDefinitions();
    if (deviceTypeDefinitions.isEmpty())
    {
      throw new MojoExecutionException("No device types found.");
    }

    try
    {
      // The path is built by plain concatenation; destFile may itself contain subdirectories
      // relative to destDir.
      String outputFilePath = destDir.getAbsolutePath() + File.separator + destFile;
      getLog().info("Generating specs file for " + packageName + " v" + packageVersion + " in: " + outputFilePath);
      Workbook workbook = generator.generate(outputFilePath, packageName, packageVersion, deviceTypeDefinitions);

      getLog().info("Workbook generated. Creating device type properties . . .");
      createDeviceTypeProperties(workbook);
      getLog().info("Device type properties created.");
    }
    catch (CouldNotSaveSpecsException e)
    {
      String msg = "The specs file could not be generated";
      LOGGER.log(Level.SEVERE, msg, e);
      // Only the message is passed on to Maven; the full stack trace goes to the java.util.logging
      // logger.
      throw new MojoExecutionException(msg + " : " + e.getMessage());
    }
  }

  // Creates device type properties at every build.
  // The properties can be used by other modules in the same maven pom (e.g. packager module)
  private void createDeviceTypeProperties(Workbook workbook) throws MojoFailureException
  {
    MetadataReader reader = new MetadataReader();
    // The cast relies on the generator returning an XSSF workbook; any other Workbook type fails
    // with ClassCastException.
    WorkbookMetadata metadata = reader.getWorkbookMetadata((XSSFWorkbook) workbook);
    for (String deviceName : metadata.getDeviceTypeNames())
    {
      DeviceTypeMetadata dtmeta = metadata.getDeviceTypeMetadata(deviceName);
      String dtmetaPackageName = dtmeta.getPackageName();
      // A device type with an empty or null package name gets no "<name>.package" property, and
      // the build fails only when failIfDevicePackageMissing is set.
      if (!StringUtils.isEmpty(dtmetaPackageName))
      {
        // Properties are keyed by device type name, e.g. "AnalogInput.package"; a later device
        // with the same name overwrites the earlier value.
        project.getProperties().put(deviceName + ".package", dtmetaPackageName);
      }
      else if (this.failIfDevicePackageMissing)
      {
        // Properties already set for earlier device types remain on the project when this failure
        // is thrown.
        throw new MojoFailureException("The package for the device type '" + deviceName + "' is missing");
      }
    }
  }

  /**
   * Lists the device type definitions under the specified source directory that match the includes.
   *
   * @return the matching files under the specified source directory.
   */
  private List<File> getDeviceTypeDefinitions()
  {
    List<File> filteredFiles = new ArrayList<File>();
    for (String srcInclude : srcIncludes.split(","))
    {
      // Entries containing '*' are matched recursively under srcDir; all others must be exact file
      // names directly inside srcDir, not in subdirectories.
      if (srcInclude.indexOf('*') >= 0)
      {
        getFileWithWildcard(srcInclude.trim(), filteredFiles);
      }
      else
      {
        // Entry is trimmed, so "a.xml, b.xml" matches both names despite the space after the
        // comma.
        getFileByName(srcInclude.trim(), filteredFiles);
      }
    }
    return filteredFiles;
  }

  private void getFileByName(final String fileName, List<File> filteredFiles)
  {
    FilenameFilter filter = (dir, name) -> name.equals(fileName);

    // listFiles returns null when srcDir is missing or not a directory; that case is treated the
    // same as no match and only logs a warning.
    File[] files = srcDir.listFiles(filter);
    if (files != null && files.length > 0)
    {
      // Names in one directory are unique, so at most one file can match and the first is the only
      // one.
      filteredFiles.add(files[0]);
    }
    else
    {
      LOGGER.log(Level.WARNING, "The device type definition was not found: " + fileName);
    }
  }

  private void getFileWithWildcard(String fileName, List<File> filteredFiles)
  {
    // Directories are included as well as files, so a pattern that matches a directory name adds
    // that directory to the list passed to the generator.
    FindFile<WildcardFindFile> ff = new WildcardFindFile()
                      .setRecursive(true)
                      .setIncludeDirs(true)
                      .setIncludeFiles(true)
                      .searchPath(srcDir.getAbsolutePath());

    // Each wildcard entry creates a fresh search, so a file matched by two patterns is added
    // twice.
    ff.include(fileName.trim());
    Iterator<File> iterator = ff.iterator();
    while (iterator.hasNext())
    {
      filteredFiles.add(iterator.next());
    }
  }
}
