/**
 * Singly linked node pairing a sample with its item text; the head's length sets drawing height.
 */
class SNP_patientInfo{

	String item;
	String sample;
	int length = 0;
	SNP_patientInfo next;
}
