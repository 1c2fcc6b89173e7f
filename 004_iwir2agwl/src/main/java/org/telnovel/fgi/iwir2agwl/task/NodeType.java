package org.telnovel.fgi.iwir2agwl.task;

/**
 * Type of a node
 */
enum NodeType {
    /** Node is a parallel structure */
    PARALLEL,
    /** Node is a sequence */
    SEQ,
    /** Node is a block */
    BLOCK,
    /** Node is a dag */
    DAG,
    /** Node is a atomic activity */
    ATOMIC,
    /** Node is a dummy */
    DUMMY,
    /** Node is a doWhile */
    DOWHILE
}
