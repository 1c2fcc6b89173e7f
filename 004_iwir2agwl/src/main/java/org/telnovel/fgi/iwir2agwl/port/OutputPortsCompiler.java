/*
 * Converts IWIR output ports into an AGWL DataOutPorts map keyed by port name, with type, source,
 * constraints and properties for each. Unlike the input-port compiler, no port in the list is
 * filtered out.
 */
package org.telnovel.fgi.iwir2agwl.port;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.dataport.DataOutPort;
import org.askalon.agwl.cgwd.dataport.DataOutPorts;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.OutputPort;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;

public class OutputPortsCompiler {

    private OutputPortsCompiler() {
    }

    /**
     * Generates AGWL from the given IWIR OutputPorts
     *
     * @param _outs IWIRs OutputPorts
     * @return AGWL OutPorts
     */
    public static DataOutPorts compile(IWIRCompilerIns compiler, List<OutputPort> _outs) {
        DataOutPorts outs = new DataOutPorts();

        for (AbstractDataPort _out : _outs) {
            String name = Port.getID(_out);
            String type = Port.getType(_out);
            // For an output port with exactly two predecessors, Port.getOrigin returns both
            // origins as a parenthesised pair, for example (A/x,B/y), and that pair becomes the
            // source string.
            String source = Port.getOrigin(compiler, _out);
            CGWDConstraints constraints = ConstraintsCompiler.compile(
                    compiler,
                    _out.getConstraints());
            CGWDProperties properties = PropertiesCompiler.compile(
                    compiler,
                    _out.getProperties());

            DataOutPort out = new DataOutPort(name, type);
            out.setSource(source);
            out.setConstraints(constraints);
            out.setProperties(properties);

            // Entries are keyed by the IWIR port name, and an empty list returns an empty
            // DataOutPorts.
            outs.put(name, out);
        }

        return outs;
    }
}
