/*
 * Converts IWIR union ports into an AGWL DataUnionPorts map keyed by port name. Each union port is
 * built with the no-argument constructor and then filled through setters for name, type, source,
 * constraints and properties.
 */
package org.telnovel.fgi.iwir2agwl.port;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.dataport.DataUnionPort;
import org.askalon.agwl.cgwd.dataport.DataUnionPorts;
import org.telnovel.fgi.iwir.UnionPort;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;

public class UnionPortsCompiler {

    private UnionPortsCompiler() {
    }

    /**
     * Generates AGWL from the given IWIR UnionPorts
     *
     * @param _unions IWIRs UnionPorts
     * @return AGWL UnionPorts
     */
    public static DataUnionPorts compile(IWIRCompilerIns compiler, List<UnionPort> _unions) {
        DataUnionPorts unions = new DataUnionPorts();

        for (UnionPort _union  : _unions) {
            String name = Port.getID(_union);
            String type = Port.getType(_union);
            // When the union port has exactly two predecessors and is not an output port,
            // Port.getOrigin returns the port's own task ID, a slash and the port name instead of
            // following either predecessor.
            String source = Port.getOrigin(compiler, _union);
            CGWDConstraints constraints = ConstraintsCompiler.compile(
                    compiler,
                    _union.getConstraints());
            CGWDProperties properties = PropertiesCompiler.compile(
                    compiler,
                    _union.getProperties());

            DataUnionPort union = new DataUnionPort();
            union.setName(name);
            union.setType(type);
            union.setSource(source);
            union.setConstraints(constraints);
            union.setProperties(properties);

            // Entries are keyed by the IWIR port name, and an empty list returns an empty
            // DataUnionPorts.
            unions.put(name, union);
        }

        return unions;
    }
}
