package com.garrafen.licenses;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a license file with its evaluations and assignments.
 */

public class LicenseFile {

  private final File path;
  /**
   * loaded and error are stored independently of each other. error may be null and then prints as
   * "null".
   */
  private final boolean loaded;
  private final String error;
  private final List<LicenseEvaluation> evaluations;
  private final List<LicenseAssignment> assignments;

  private LicenseFile(final String pathName, final boolean loaded, final String error,
                      final List<LicenseEvaluation> evaluations, final List<LicenseAssignment> assignments) {
    // Wraps pathName in a File without touching the filesystem, so the file need not exist. A null
    // pathName throws NullPointerException here.
    this.path = new File(pathName);
    this.loaded = loaded;
    this.error = error;
    this.evaluations = evaluations;
    this.assignments = assignments;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("LicenseFile:\n");
    builder.append("         path: ").append(path).append('\n');
    builder.append("       loaded: ").append(loaded).append('\n');
    builder.append("        error: ").append(error).append('\n');
    builder.append("  evaluations: \n");
    // Evaluations print before assignments. Both lists must be non-null, or these loops throw
    // NullPointerException.
    for (final LicenseEvaluation e : evaluations) {
      builder.append(e);
    }
    builder.append("  assignments: \n");
    for (final LicenseAssignment a : assignments) {
      builder.append(a);
    }
    return builder.toString();
  }

  /**
   * Gets the path to the license file
   *
   * @return path of the validated license file
   */
  public File getPath() {
    // File is immutable, so returning the stored instance needs no copy.
    return path;
  }

  /**
   * Indicates whether the license was loaded from the file.
   *
   * @return true if the license was successfully loaded from the file
   */
  public boolean isLoaded() {
    return loaded;
  }

  /**
   * Error message provided by license library.
   *
   * @return error message
   */
  public String getError() {
    return error;
  }

  /**
   * Gets evaluations list.
   *
   * @return copy of the evaluation results
   */
  public List<LicenseEvaluation> getEvaluations() {
    return new ArrayList<>(evaluations);
  }

  /**
   * Gets assignments list found in the license file.
   *
   * @return copy of the assignments
   */
  public List<LicenseAssignment> getAssignments() {
    // Returns a copy on each call. The assignment objects themselves are shared.
    return new ArrayList<>(assignments);
  }
}
