package com.tormeria.onlineoutpatient.core.service;

import java.util.List;

public interface PatientMedicalPictureService {

  /**
   * Links the given picture strings to one medical record id. The boolean return is the only
   * success signal, so callers should check it.
   */
  boolean insertPatientMedicalPicture(List<String> pics, String medicalRecordId);
}
