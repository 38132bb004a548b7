/*
 * Gson maps the JSON keys named in each annotation onto these public String fields. Several Java
 * names differ from their keys: ContactAddress becomes address, GraduateLevelName becomes level,
 * OlogyName becomes specialized and ImageLocation becomes thumbnailUrl. Renaming a field leaves
 * parsing intact, but changing an annotation string stops that value arriving.
 */
package vn.evrero.uismobie.model;

import com.google.gson.annotations.SerializedName;

public class User {
	/**
	 * Unlike every other key here, this one is lower-case.
	 */
	@SerializedName("token") public String token;
	@SerializedName("StudentID") public String studentId;
	@SerializedName("StudentName") public String studentName;
	/**
	 * ProfileView shows this value as the class and specialized as the spec.
	 */
	@SerializedName("ClassStudentName") public String className;
	@SerializedName("BirthDay") public String birthDay;
	@SerializedName("BirthPlace") public String birthPlace;
	@SerializedName("ContactAddress") public String address;
	@SerializedName("Email") public String email;
	@SerializedName("MobilePhone") public String mobilePhone;
	@SerializedName("HomePhone") public String homePhone;
	@SerializedName("ContactPersonName") public String contactPersonName;
	@SerializedName("ContactPersonPhone") public String contactPersonPhone;
	@SerializedName("ContactPersonAdd") public String contactPersonAddress;
	@SerializedName("ProfessorName") public String professorName;
	@SerializedName("ProfessorPhone") public String professorPhone;
	@SerializedName("GraduateLevelName") public String level;
	@SerializedName("CourseName") public String course;
	@SerializedName("OlogyName") public String specialized;
	@SerializedName("ImageLocation") public String thumbnailUrl;

}
