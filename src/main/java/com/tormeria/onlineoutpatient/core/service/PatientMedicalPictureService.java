package com.tormeria.onlineoutpatient.core.service;

import java.util.List;

public interface PatientMedicalPictureService {

  /**
   * Links the given picture strings to one medical record id; false when they were not saved.
   */
  boolean insertPatientMedicalPicture(List<String> pics, String medicalRecordId);
}
