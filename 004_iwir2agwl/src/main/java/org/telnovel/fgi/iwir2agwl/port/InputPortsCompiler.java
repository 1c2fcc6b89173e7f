/*
 * Converts a list of IWIR input ports into an AGWL DataInPorts map keyed by port name. Each port
 * that passes the filter gets its type, origin string, constraints and properties. Port resolves
 * the name, type and origin, and ConstraintsCompiler and PropertiesCompiler build the rest, all
 * using the same compiler instance.
 */
package org.telnovel.fgi.iwir2agwl.port;

import java.util.List;

import org.askalon.agwl.cgwd.CGWDConstraints;
import org.askalon.agwl.cgwd.CGWDProperties;
import org.askalon.agwl.cgwd.dataport.DataInPort;
import org.askalon.agwl.cgwd.dataport.DataInPorts;
import org.telnovel.fgi.iwir.AbstractDataPort;
import org.telnovel.fgi.iwir.InputPort;
import org.telnovel.fgi.iwir.Task;
import org.telnovel.fgi.iwir2agwl.main.IWIRCompilerIns;
import org.telnovel.fgi.iwir2agwl.misc.ConstraintsCompiler;
import org.telnovel.fgi.iwir2agwl.misc.PropertiesCompiler;

public class InputPortsCompiler {

    private InputPortsCompiler() {
    }

    /**
     * Generates AGWL from the given IWIR InputPorts
     *
     * @param _ins IWIRs InputPorts
     * @return AGWL InPorts
     */
    public static DataInPorts compile(IWIRCompilerIns compiler, List<InputPort> _ins) {
        // Delegates to the three-argument overload, passing false for the flag.
        return compile(compiler, _ins, false);
    }

    public static DataInPorts compile(IWIRCompilerIns compiler, List<InputPort> _ins, boolean alternativeValue) {
        DataInPorts ins = new DataInPorts();

        // An empty list returns an empty DataInPorts, because this check only skips the loop.
        if (!_ins.isEmpty()) {
            for (AbstractDataPort _in : _ins) {
                // includes input ports to be defined as an external parameter
                // use only input ports of atomic tasks or input ports with constraints
                if (!(_in.getMyTask() instanceof Task) && (_in.getConstraints() == null || _in.getConstraints().size() <= 0)) {
                    // A port is kept only when its task is a Task or it has at least one
                    // constraint. For example, a port on a non-Task task with a null or empty
                    // constraint list is dropped here.
                    continue;
                }

                String name = Port.getID(_in);
                String type = Port.getType(_in);
                // An input port of a top-level task gets the workflow name, a slash and the port
                // name, for example wf/x. Other ports are resolved by Port, which walks back
                // through their predecessors.
                String source = Port.getOrigin(compiler, _in);
                CGWDConstraints constraints = ConstraintsCompiler.compile(
                        compiler,
                        _in.getConstraints());
                CGWDProperties properties = PropertiesCompiler.compile(
                        compiler,
                        _in.getProperties());

                DataInPort in = new DataInPort(name, type);
                in.setSource(source);
                in.setConstraints(constraints);
                in.setProperties(properties);

                ins.put(name, in);
            }
        }

        return ins;
    }
}
