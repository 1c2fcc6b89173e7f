/*
 * Writes the C++ header for a compiled workflow. It contains an include guard derived from the
 * header file name, one WFR_PORT_STRUCT macro per global-scope port struct in ascending id order,
 * and a wfstart declaration typed with the top-level node's in and out structs. Each port becomes
 * one macro line, chosen by whether it is a loop port of an input struct and by its data type.
 * Collections expand into nested iwir_collection templates. The output path comes from
 * GlobalConfig.
 */
package at.ac.zenvinix.iwir2wfr.codegenerator;

import at.ac.zenvinix.iwir2wfr.GlobalConfig;
import at.ac.zenvinix.iwir2wfr.ir.IrDataType;
import at.ac.zenvinix.iwir2wfr.ir.IrNode;
import at.ac.zenvinix.iwir2wfr.ir.IrPort;
import at.ac.zenvinix.iwir2wfr.ir.IrPortStruct;
import at.ac.zenvinix.iwir2wfr.ir.IrProgram;
import at.ac.zenvinix.iwir2wfr.utils.NameUtils;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Generates the header file for an application from an IR.
 */
public class HeaderFileGenerator {
	
	public static void generateHeaderFile(IrProgram program) throws IOException {
		GlobalConfig config = GlobalConfig.getInstance();
		FileWriter writer = new FileWriter(config.getOutputFileHeader());

		// generate header ONCE
		String useOnceId = NameUtils.escapeIdentifierName(config.getOutputFileHeader().getName()).toUpperCase().replace('-', '_');
		writer.write("#ifndef " + useOnceId + " \n" + "#define " + useOnceId + " \n\n");
		writer.write("#include <wfr/wfr.h>\n\n");
		
		// get all port structs
		Collection<IrPortStruct> portStructs = program.getGlobalScope().getPortStructs();
		// Sorting a copy leaves the scope's own collection untouched while emitting structs in
		// ascending id order.
		List<IrPortStruct> sortedPortStructs = new Vector<>(portStructs);
		// sort by Id
		Collections.sort(sortedPortStructs, new Comparator<IrPortStruct>() {
			@Override
			public int compare(IrPortStruct o1, IrPortStruct o2) {
				return (int) (o1.getId() - o2.getId());
			}
		});

		// generate the port struct definitions
		for (IrPortStruct s : sortedPortStructs) {
			writer.write("\n/* " + s.getParentNode().getNodeName() + " " + s.getStructType() + " */\n");
			// Every member line ends with a backslash so the whole struct stays one macro
			// invocation, which the ")" written after the last member closes.
			writer.write("WFR_PORT_STRUCT( " + s.getName() + ", " + s.getId() + ", \\\n");
			Iterator<IrPort> iterator = s.getMembers().iterator();
			while (iterator.hasNext()) {
				IrPort p = iterator.next();

				// Only loop ports inside an INSTRUCT struct use the LOOPPORT macros. Loop ports in
				// other structs and all other ports take the plain member macros in the else
				// branch.
				if ((p.getPortType() == IrPort.PortType.LoopPort) && (s.getStructType() == IrPortStruct.IrStructType.INSTRUCT)) {
					switch (p.getDataType().getType()) {
					case IWIRINT:
						writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_int) \\\n");
						break;
					case IWIRDOUBLE:
						writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_double) \\\n");
						break;
					case IWIRBOOL:
						writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_bool) \\\n");
						break;
					case IWIRSTRING:
						writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_string) \\\n");
						break;
					case IWIRFILE:
						writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_file) \\\n");
						break;
					 
					case IWIRCOLLECTION:
						// Loop-port collections support just one nesting level; anything deeper
						// aborts generation with a RuntimeException.
						if(p.getDataType().getCollectionNestingLevel() > 1) {
							throw new RuntimeException("Collection with nesting leve > 1 not supported yet.");
						} else {
							// Custom element types are written by their type name, while basic
							// ones map to the runtime's base-type names.
							if(p.getDataType().getCollectionDataType() == IrDataType.Type.CUSTOMTYPE) {
								writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_collection<" + p.getDataType().getCustomType() + ">) \\\n");	
							} else {
								String typestr;
								switch (p.getDataType().getCollectionDataType()) {
								case IWIRINT:
									typestr = "wfr::lwd::_lwd_iwir_basetype_int";
									break;
								case IWIRDOUBLE:
									typestr = "wfr::lwd::_lwd_iwir_basetype_double";
									break;
								case IWIRBOOL:
									typestr = "wfr::lwd::_lwd_iwir_basetype_bool";
									break;
								case IWIRSTRING:
									typestr = "wfr::lwd::_lwd_iwir_basetype_string";
									break;
								case IWIRFILE:
									typestr = "wfr::lwd::_lwd_iwir_basetype_file";
									break;
								// Any other element type, including a collection, throws.
								default:
									throw new RuntimeException("Error");
								}
								writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::iwir_collection<" + typestr + ">) \\\n");
							}
						}
					break;
					
					case CUSTOMTYPE:
						writer.write("\tWFR_PORT_MEMBER_LOOPPORT(" + p.getName() + ", wfr::lwd::_lwd_member_type<" + p.getDataType().getCustomType() + ">) \\\n");
						break;
					default:
						// An unhandled type writes a literal "<<ERROR>>" line into the header
						// instead of throwing.
						writer.write("\t<<ERROR>> \\\n");
						break;
					}
				} else {
					switch (p.getDataType().getType()) {
					case IWIRINT:
						writer.write("\tWFR_PORT_MEMBER_IWIRINT(" + p.getName() + ") \\\n");
						break;
					case IWIRDOUBLE:
						writer.write("\tWFR_PORT_MEMBER_IWIRDOUBLE(" + p.getName() + ") \\\n");
						break;
					case IWIRBOOL:
						writer.write("\tWFR_PORT_MEMBER_IWIRBOOL(" + p.getName() + ") \\\n");
						break;
					case IWIRSTRING:
						writer.write("\tWFR_PORT_MEMBER_IWIRSTRING(" + p.getName() + ") \\\n");
						break;
					case IWIRFILE:
						writer.write("\tWFR_PORT_MEMBER_IWIRFILE(" + p.getName() + ") \\\n");
						break;
					 
					case IWIRCOLLECTION:
					
						String nestPrefix = "";
						String nestPostfix = "";
						// For example, nesting level 3 with int elements runs the loop twice,
						// producing
						// wfr::lwd::iwir_collection<wfr::lwd::iwir_collection<wfr::lwd::_lwd_iwir_basetype_int>>.
						// Level 1 adds nothing, so the macro gets the element type alone.
						for(int t = p.getDataType().getCollectionNestingLevel(); t > 1; t--) {
							nestPrefix += "wfr::lwd::iwir_collection<";
							nestPostfix += ">";
						}
						
						if(p.getDataType().getCollectionDataType() == IrDataType.Type.CUSTOMTYPE) {
							writer.write("\tWFR_PORT_MEMBER_IWIRCOLLECTION(" + p.getName() + ", " + nestPrefix + p.getDataType().getCustomType() + nestPostfix + ") \\\n");	
						} else {
							String typestr;
							switch (p.getDataType().getCollectionDataType()) {
							case IWIRINT:
								typestr = "wfr::lwd::_lwd_iwir_basetype_int";
								break;
							case IWIRDOUBLE:
								typestr = "wfr::lwd::_lwd_iwir_basetype_double";
								break;
							case IWIRBOOL:
								typestr = "wfr::lwd::_lwd_iwir_basetype_bool";
								break;
							case IWIRSTRING:
								typestr = "wfr::lwd::_lwd_iwir_basetype_string";
								break;
							case IWIRFILE:
								typestr = "wfr::lwd::_lwd_iwir_basetype_file";
								break;
							default:
								throw new RuntimeException("Error");
							}
							writer.write("\tWFR_PORT_MEMBER_IWIRCOLLECTION(" + p.getName() + ", " + nestPrefix + typestr + nestPostfix + ") \\\n");
						}
						
						break;
					case CUSTOMTYPE:
						writer.write("\tWFR_PORT_MEMBER(" + p.getName() + ", " + p.getDataType().getCustomType() + ") \\\n");
						break;
					default:
						writer.write("\t<<ERROR>> \\\n");
						break;
					}
				}
			}
			writer.write(")\n");
		}
		
		// generate the wfstart declaration
		IrNode topLevel = program.getTopLeveNode();
		// The defaults argc = 0 and argv = nullptr let callers pass only the two structs.
		writer.write("\n\nint wfstart(" + topLevel.getInPortStruct().getName() + " &wfInput, "
				+ topLevel.getOutPortStruct().getName() + " &wfOutput, int argc = 0, char** argv = nullptr);\n\n");

		// close ONCE
		writer.write("\n#endif /* " + useOnceId + " */\n");
		writer.flush();
		
		writer.close();
	}
}
