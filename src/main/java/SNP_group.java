import java.awt.Color;

/**
 * Linked list of the text groups of one patient-data column, each with its colour. The head's
 * length counts the groups.
 */
class SNP_group{

	String identity;
	Color color;
	SNP_group next;
	int length = 0;
}
