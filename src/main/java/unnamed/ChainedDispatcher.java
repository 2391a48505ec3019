/*
 * Fans each call it receives out to an ordered list of Dispatcher children, so a whole group can
 * be driven as one Dispatcher. The constructor keeps the given list and builds a reversed copy of
 * it once. iteratorFor then picks between the two lists by mode, and each event-and-mode method
 * asks it for an iterator and hands the same event and mode to each child in turn. Four methods
 * skip iteratorFor and walk a fixed order: u0 and k1 go front to back, while n1 and pop go back to
 * front, and pop is the only one that returns a value. Because the mode is passed down unchanged,
 * chains nested inside chains order their own children by the same rule.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * used to chain a list of Dispatchers together
 */
public class ChainedDispatcher implements Dispatcher {

    /**
     * Shares the caller's list object rather than a copy, so entries added or removed through
     * either reference show up in forward walks. The final modifier fixes only the reference, not
     * the contents. The list is a raw List, so each element is checked as a Dispatcher only when a
     * method casts it during a walk.
     */
    public final List children;
    /**
     * A separate ArrayList, filled once in the constructor, that holds the same children from last
     * to first; for children [A, B, C] it holds [C, B, A]. Nothing in this class rebuilds it. Any
     * later change to children is therefore not mirrored here, and reverse walks (mode 4, pop and
     * n1) keep the order captured at construction.
     */
    public final List reversedChildren;

    /**
     * Expects a non-null list whose entries are all Dispatcher instances. An empty list gives a
     * chain whose event methods do nothing and whose pop returns null. Entries are not checked
     * here, so a wrong-typed or null element only fails later, when a walk reaches it.
     */
    public ChainedDispatcher(List children) {
        // Assigned before the copy below is made, so the copy reflects the list exactly as it
        // stood at this moment.
        this.children = children;
        // A fresh list, so reversing it below leaves the caller's list, and the forward order,
        // untouched.
        reversedChildren = new ArrayList();
        // ArrayList.addAll throws NullPointerException when given null, so a null argument fails
        // here during construction, even though the field above was already assigned.
        reversedChildren.addAll(children);
        // Collections.reverse works in place on the copy; with four children the copy goes from
        // [A, B, C, D] to [D, C, B, A].
        Collections.reverse(reversedChildren);
    }


    /**
     * Like every mode-taking method below, B1 returns nothing and gathers no results from the
     * children. The only way a child can cut the walk short is by throwing, which leaves the
     * children after it without the call.
     */
    @Override
    public void B1(Event displayEvent, int inputType) {
        // Getting the iterator from iteratorFor, which is final, keeps this method's order in line
        // with every other mode-taking method. inputType 4 starts at the last child; any other
        // value starts at the first.
        Iterator iter = iteratorFor(inputType);
        // Each step casts the raw element to Dispatcher, so an entry of another type raises
        // ClassCastException only when the walk reaches it, after the earlier children have
        // already been called.
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).B1(displayEvent, inputType);
        }
    }


    // mode 4 walks the children in reverse order, every other mode in list order
    public final Iterator iteratorFor(int mode) {
        // The test is exact equality with 4, so neighbouring values such as 3, 5, 0 or -4 all walk
        // forward. For children [A, B, C], mode 4 yields C, B, A and mode 7 yields A, B, C. With
        // no children, either iterator is empty at once.
        return mode == 4 ? reversedChildren.iterator() : children.iterator();
    }

    /**
     * Z2 names its parameters e and mode instead of displayEvent and inputType, but it forwards in
     * exactly the same way, handing each child the event and mode unchanged.
     */
    @Override
    public void Z2(Event e, int mode) {
        Iterator iter = iteratorFor(mode);
        // Every child receives the same event object, so if one child changes that object's state,
        // the children called after it see the change.
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Z2(e, mode);
        }
    }


    /**
     * A null displayEvent is not checked here. It is handed to each child as it is, so how each
     * child treats null decides the outcome.
     */
    @Override
    public void m(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).m(displayEvent, inputType);
        }
    }


    /**
     * With a child listed twice, as in [A, B, A], i3 calls A twice per walk, once in each
     * position, because duplicates are never filtered.
     */
    @Override
    public void i3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).i3(displayEvent, inputType);
        }
    }


    /**
     * Nested chains receive the same mode. For outer children [A, inner, D], where inner holds [B,
     * C], inputType 4 calls D, then inner (which calls C, then B), then A. inputType 2 calls A, B,
     * C, D.
     */
    @Override
    public void L2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).L2(displayEvent, inputType);
        }
    }


    /**
     * When a child throws, the exception leaves t2 at once. Children already called keep whatever
     * effect the call had, since nothing here undoes them.
     */
    @Override
    public void t2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).t2(displayEvent, inputType);
        }
    }


    /**
     * f does no work of its own beyond the walk, so the effect of calling it is the sum of what
     * each child's f does, in the order iteratorFor gives.
     */
    @Override
    public void f(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).f(displayEvent, inputType);
        }
    }


    /**
     * An empty children list gives an iterator with no elements, so C returns at once without any
     * child being called.
     */
    @Override
    public void C(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).C(displayEvent, inputType);
        }
    }


    /**
     * If a child structurally changes the list being walked during this call, the walk can break
     * partway. When that list is reversedChildren, its ArrayList iterator fails fast with
     * ConcurrentModificationException on the next step.
     */
    @Override
    public void x1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).x1(displayEvent, inputType);
        }
    }


    /**
     * This walk ignores any mode and stops at the first child that yields an event.
     */
    @Override
    public Event pop() {
        // Stays null when no child yields an event, so pop on an empty chain returns null.
        Event event = null;
        // Calls pop on the children, last child first, and returns the first event one gives, so
        // the children before it keep theirs. With children A, B, C where only B holds an event it
        // calls C.pop(), then B.pop(), and returns what B gave.
        for (Dispatcher dispatcher : (List<Dispatcher>) reversedChildren) {
            // Reads reversedChildren, the snapshot taken at construction, so a child appended to
            // children afterwards is never asked to pop.
            event = dispatcher.pop();
            if (event != null) {
                return event;
            }
        }
        // Reached only when every child returned null, so the result here is null. For children
        // [A, B] that both hold nothing, the walk calls B.pop(), then A.pop(), and returns null.
        return event;
    }


    /**
     * u0 takes no mode and always walks children front to back. It reads the live list rather than
     * the reversed snapshot, so it also reaches children added after construction.
     */
    @Override
    public void u0() {
        for (Dispatcher dispatcher : (List<Dispatcher>) children) {
            dispatcher.u0();
        }
    }


    /**
     * Because the chain is itself a Dispatcher, q2 can be reached through a parent chain. The mode
     * it receives is then whatever the parent received, since no method here alters it.
     */
    @Override
    public void q2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).q2(displayEvent, inputType);
        }
    }

    /**
     * y2 hands the same inputType to every child with no per-child translation, so a child that
     * treats mode 4 specially sees it just as this chain did.
     */
    @Override
    public void y2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).y2(displayEvent, inputType);
        }
    }


    /**
     * G checks nothing before the walk. A chain with one child behaves the same as calling that
     * child's G directly, whatever the mode.
     */
    @Override
    public void G(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).G(displayEvent, inputType);
        }
    }


    /**
     * h2 uses the e and mode names but keeps the same order rule: for children [P, Q] and mode 4,
     * it calls Q.h2 and then P.h2.
     */
    @Override
    public void h2(Event e, int mode) {
        Iterator iter = iteratorFor(mode);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).h2(e, mode);
        }
    }

    /**
     * Worked case: the chain is built with [A, B], and then C is appended to children. a with
     * inputType 0 calls A, B, C, while inputType 4 calls only B, then A.
     */
    @Override
    public void a(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).a(displayEvent, inputType);
        }
    }


    /**
     * This loop calls the children one after another on the calling thread, each call returning
     * before the next child is asked.
     */
    @Override
    public void J0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).J0(displayEvent, inputType);
        }
    }


    /**
     * Each pass fetches the next element from the iterator, so b makes exactly one call per list
     * entry present during the walk.
     */
    @Override
    public void b(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).b(displayEvent, inputType);
        }
    }


    @Override
    public void U0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).U0(displayEvent, inputType);
        }
    }


    /**
     * Casting happens per element rather than once for the whole list. A chain mixing valid and
     * invalid entries therefore still delivers N1 to every valid entry that comes before the first
     * bad one in walk order; in mode 4 those are the entries after it in list order.
     */
    @Override
    public void N1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).N1(displayEvent, inputType);
        }
    }


    @Override
    public void K2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).K2(displayEvent, inputType);
        }
    }


    @Override
    public void E2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).E2(displayEvent, inputType);
        }
    }


    @Override
    public void d3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).d3(displayEvent, inputType);
        }
    }


    @Override
    public void I2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).I2(displayEvent, inputType);
        }
    }


    /**
     * The inputType argument does two jobs: it picks the order through iteratorFor, and it is
     * handed unchanged to each child. Each child thus receives the same value that chose the order
     * it was called in.
     */
    @Override
    public void V2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).V2(displayEvent, inputType);
        }
    }


    @Override
    public void v2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).v2(displayEvent, inputType);
        }
    }


    @Override
    public void e1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).e1(displayEvent, inputType);
        }
    }


    @Override
    public void n2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).n2(displayEvent, inputType);
        }
    }


    @Override
    public void P2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).P2(displayEvent, inputType);
        }
    }


    @Override
    public void n3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).n3(displayEvent, inputType);
        }
    }


    /**
     * Worked failure case: with children [A, B, C] where B's S throws, mode 4 calls C.S, then B.S,
     * which throws, and A.S is never reached. In mode 0, the same fault calls A.S first and leaves
     * C.S uncalled.
     */
    @Override
    public void S(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).S(displayEvent, inputType);
        }
    }


    @Override
    public void J1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).J1(displayEvent, inputType);
        }
    }


    @Override
    public void l(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).l(displayEvent, inputType);
        }
    }


    @Override
    public void P(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).P(displayEvent, inputType);
        }
    }


    @Override
    public void R2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).R2(displayEvent, inputType);
        }
    }


    @Override
    public void d0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).d0(displayEvent, inputType);
        }
    }


    @Override
    public void g3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).g3(displayEvent, inputType);
        }
    }


    /**
     * A null entry in the list passes the cast, since casting null succeeds, and then fails with
     * NullPointerException when H is invoked on it, stopping the walk at that position.
     */
    @Override
    public void H(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).H(displayEvent, inputType);
        }
    }


    @Override
    public void B0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).B0(displayEvent, inputType);
        }
    }


    @Override
    public void w0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).w0(displayEvent, inputType);
        }
    }


    @Override
    public void y(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).y(displayEvent, inputType);
        }
    }


    /**
     * Values far from 4 change nothing: inputType Integer.MAX_VALUE or Integer.MIN_VALUE gives the
     * forward order, the same as 0.
     */
    @Override
    public void Q2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Q2(displayEvent, inputType);
        }
    }


    @Override
    public void s2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).s2(displayEvent, inputType);
        }
    }


    @Override
    public void X0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).X0(displayEvent, inputType);
        }
    }


    @Override
    public void m3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).m3(displayEvent, inputType);
        }
    }


    @Override
    public void Z(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Z(displayEvent, inputType);
        }
    }


    @Override
    public void C2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).C2(displayEvent, inputType);
        }
    }


    @Override
    public void Y1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Y1(displayEvent, inputType);
        }
    }


    /**
     * Every forwarder is an ordinary public method. A subclass may override A alone to change how
     * this one event spreads, while iteratorFor, being final, keeps the order rule the same for
     * every method it does not override.
     */
    @Override
    public void A(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).A(displayEvent, inputType);
        }
    }


    @Override
    public void c2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).c2(displayEvent, inputType);
        }
    }


    @Override
    public void f0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).f0(displayEvent, inputType);
        }
    }


    @Override
    public void g1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).g1(displayEvent, inputType);
        }
    }


    /**
     * Dropping a child from every walk takes a change to both lists. Taking it out of children
     * alone leaves it in reverse walks, pop and n1, which still reach it through reversedChildren.
     */
    @Override
    public void W1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).W1(displayEvent, inputType);
        }
    }


    @Override
    public void a0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).a0(displayEvent, inputType);
        }
    }


    @Override
    public void M2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).M2(displayEvent, inputType);
        }
    }


    @Override
    public void e0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).e0(displayEvent, inputType);
        }
    }


    @Override
    public void L0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).L0(displayEvent, inputType);
        }
    }


    @Override
    public void v(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).v(displayEvent, inputType);
        }
    }


    @Override
    public void A2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).A2(displayEvent, inputType);
        }
    }


    @Override
    public void o1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).o1(displayEvent, inputType);
        }
    }


    /**
     * The raw Iterator returns Object from next, which is why each call site casts back to
     * Dispatcher before invoking k2. The compiler does not check list entries anywhere in this
     * class.
     */
    @Override
    public void k2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).k2(displayEvent, inputType);
        }
    }


    @Override
    public void m2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).m2(displayEvent, inputType);
        }
    }


    @Override
    public void E0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).E0(displayEvent, inputType);
        }
    }


    @Override
    public void u2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).u2(displayEvent, inputType);
        }
    }


    @Override
    public void V1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).V1(displayEvent, inputType);
        }
    }


    @Override
    public void h3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).h3(displayEvent, inputType);
        }
    }


    @Override
    public void o0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).o0(displayEvent, inputType);
        }
    }


    @Override
    public void T1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).T1(displayEvent, inputType);
        }
    }


    @Override
    public void W0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).W0(displayEvent, inputType);
        }
    }


    /**
     * With two children [A, B], U2 with inputType 4 calls B.U2 and then A.U2; with inputType 1 it
     * calls A.U2 and then B.U2. While both lists hold the same entries, only the order changes,
     * never the set of children called.
     */
    @Override
    public void U2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).U2(displayEvent, inputType);
        }
    }


    @Override
    public void Q(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Q(displayEvent, inputType);
        }
    }


    @Override
    public void j3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).j3(displayEvent, inputType);
        }
    }


    @Override
    public void r(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).r(displayEvent, inputType);
        }
    }


    @Override
    public void a3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).a3(displayEvent, inputType);
        }
    }


    @Override
    public void T0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).T0(displayEvent, inputType);
        }
    }


    @Override
    public void A1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).A1(displayEvent, inputType);
        }
    }


    @Override
    public void O2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).O2(displayEvent, inputType);
        }
    }


    @Override
    public void I(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).I(displayEvent, inputType);
        }
    }


    /**
     * Any event-and-mode method added to this class keeps the chain's ordering consistent only if
     * it gets its iterator from iteratorFor, the way j1 does.
     */
    @Override
    public void j1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).j1(displayEvent, inputType);
        }
    }


    @Override
    public void H0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).H0(displayEvent, inputType);
        }
    }


    @Override
    public void L1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).L1(displayEvent, inputType);
        }
    }


    @Override
    public void S1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).S1(displayEvent, inputType);
        }
    }


    @Override
    public void G1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).G1(displayEvent, inputType);
        }
    }


    @Override
    public void z(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).z(displayEvent, inputType);
        }
    }


    @Override
    public void F0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).F0(displayEvent, inputType);
        }
    }


    @Override
    public void B2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).B2(displayEvent, inputType);
        }
    }


    /**
     * k1 has no mode parameter, so it cannot use iteratorFor. It always walks the live children
     * list front to back.
     */
    @Override
    public void k1(Event displayEvent) {
        // Passes only the event, so children get no mode from k1, and the list is read in stored
        // order on each call.
        for (Dispatcher dispatcher : (List<Dispatcher>) children) {
            dispatcher.k1(displayEvent);
        }
    }


    @Override
    public void T2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).T2(displayEvent, inputType);
        }
    }


    @Override
    public void s1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).s1(displayEvent, inputType);
        }
    }


    @Override
    public void w1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).w1(displayEvent, inputType);
        }
    }


    @Override
    public void u(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).u(displayEvent, inputType);
        }
    }


    @Override
    public void i2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).i2(displayEvent, inputType);
        }
    }


    @Override
    public void n0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).n0(displayEvent, inputType);
        }
    }


    @Override
    public void r0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).r0(displayEvent, inputType);
        }
    }


    @Override
    public void S0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).S0(displayEvent, inputType);
        }
    }


    @Override
    public void c3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).c3(displayEvent, inputType);
        }
    }


    /**
     * Children must not include this chain itself, directly or through nested chains. X2 would
     * then call itself again without end and throw StackOverflowError.
     */
    @Override
    public void X2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).X2(displayEvent, inputType);
        }
    }


    @Override
    public void X(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).X(displayEvent, inputType);
        }
    }


    @Override
    public void l0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).l0(displayEvent, inputType);
        }
    }


    @Override
    public void j0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).j0(displayEvent, inputType);
        }
    }


    @Override
    public void O(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).O(displayEvent, inputType);
        }
    }


    @Override
    public void D1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).D1(displayEvent, inputType);
        }
    }


    @Override
    public void x0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).x0(displayEvent, inputType);
        }
    }


    @Override
    public void D0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).D0(displayEvent, inputType);
        }
    }


    @Override
    public void F1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).F1(displayEvent, inputType);
        }
    }


    /**
     * B is another method written with the e and mode names. For children [X, Y, Z] with mode 4,
     * it calls Z.B, Y.B and then X.B; with any other mode, it calls X.B, Y.B, Z.B.
     */
    @Override
    public void B(Event e, int mode) {
        Iterator iter = iteratorFor(mode);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).B(e, mode);
        }
    }

    @Override
    public void p1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).p1(displayEvent, inputType);
        }
    }


    @Override
    public void l3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).l3(displayEvent, inputType);
        }
    }


    /**
     * The constructor keeps the caller's list reference, so other code may hold the same list.
     * Anything that adds to it between calls changes which children P0 reaches in forward modes.
     */
    @Override
    public void P0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).P0(displayEvent, inputType);
        }
    }


    @Override
    public void k3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).k3(displayEvent, inputType);
        }
    }


    @Override
    public void e2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).e2(displayEvent, inputType);
        }
    }


    @Override
    public void E1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).E1(displayEvent, inputType);
        }
    }


    @Override
    public void N(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).N(displayEvent, inputType);
        }
    }


    @Override
    public void d1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).d1(displayEvent, inputType);
        }
    }


    @Override
    public void M1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).M1(displayEvent, inputType);
        }
    }


    @Override
    public void M0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).M0(displayEvent, inputType);
        }
    }


    @Override
    public void p(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).p(displayEvent, inputType);
        }
    }


    @Override
    public void c(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).c(displayEvent, inputType);
        }
    }


    /**
     * b1 returns only after the last child in walk order has returned. A caller can therefore rely
     * on every child having seen the event once this method completes without an exception.
     */
    @Override
    public void b1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).b1(displayEvent, inputType);
        }
    }


    @Override
    public void K0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).K0(displayEvent, inputType);
        }
    }


    @Override
    public void b0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).b0(displayEvent, inputType);
        }
    }


    @Override
    public void J2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).J2(displayEvent, inputType);
        }
    }


    @Override
    public void N0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).N0(displayEvent, inputType);
        }
    }


    @Override
    public void h(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).h(displayEvent, inputType);
        }
    }


    @Override
    public void w2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).w2(displayEvent, inputType);
        }
    }


    @Override
    public void O0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).O0(displayEvent, inputType);
        }
    }


    @Override
    public void l2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).l2(displayEvent, inputType);
        }
    }


    @Override
    public void f3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).f3(displayEvent, inputType);
        }
    }


    @Override
    public void g0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).g0(displayEvent, inputType);
        }
    }


    @Override
    public void F2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).F2(displayEvent, inputType);
        }
    }


    /**
     * i forwards with the e and mode names too. As elsewhere, mode 4 walks the reversed snapshot
     * taken at construction, and every other mode walks the live list.
     */
    @Override
    public void i(Event e, int mode) {
        Iterator iter = iteratorFor(mode);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).i(e, mode);
        }
    }

    @Override
    public void O1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).O1(displayEvent, inputType);
        }
    }


    @Override
    public void W2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).W2(displayEvent, inputType);
        }
    }


    @Override
    public void H2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).H2(displayEvent, inputType);
        }
    }


    @Override
    public void V0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).V0(displayEvent, inputType);
        }
    }


    @Override
    public void h1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).h1(displayEvent, inputType);
        }
    }


    @Override
    public void n(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).n(displayEvent, inputType);
        }
    }


    @Override
    public void G0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).G0(displayEvent, inputType);
        }
    }


    @Override
    public void c1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).c1(displayEvent, inputType);
        }
    }


    @Override
    public void E(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).E(displayEvent, inputType);
        }
    }


    @Override
    public void z1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).z1(displayEvent, inputType);
        }
    }


    /**
     * The number of calls equals the list size at walk time, so D2 on a chain of n children makes
     * n calls. With nested chains, each leaf child below them is reached once per call.
     */
    @Override
    public void D2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).D2(displayEvent, inputType);
        }
    }


    @Override
    public void K(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).K(displayEvent, inputType);
        }
    }


    @Override
    public void z0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).z0(displayEvent, inputType);
        }
    }


    @Override
    public void C0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).C0(displayEvent, inputType);
        }
    }


    @Override
    public void v1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).v1(displayEvent, inputType);
        }
    }


    @Override
    public void t(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).t(displayEvent, inputType);
        }
    }


    @Override
    public void Y(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Y(displayEvent, inputType);
        }
    }


    @Override
    public void p0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).p0(displayEvent, inputType);
        }
    }


    @Override
    public void k0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).k0(displayEvent, inputType);
        }
    }


    @Override
    public void Q0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Q0(displayEvent, inputType);
        }
    }


    @Override
    public void b2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).b2(displayEvent, inputType);
        }
    }


    @Override
    public void q0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).q0(displayEvent, inputType);
        }
    }


    /**
     * On children [A, B, C], I0 with mode 5 calls A, B, C, and with mode 4 calls C, B, A. The
     * event and mode reach each child the same way in both cases; only the order differs.
     */
    @Override
    public void I0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).I0(displayEvent, inputType);
        }
    }


    @Override
    public void I1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).I1(displayEvent, inputType);
        }
    }


    @Override
    public void r2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).r2(displayEvent, inputType);
        }
    }


    @Override
    public void R1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).R1(displayEvent, inputType);
        }
    }


    @Override
    public void C1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).C1(displayEvent, inputType);
        }
    }


    @Override
    public void R0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).R0(displayEvent, inputType);
        }
    }


    /**
     * n1 takes no mode, yet always walks back to front, the same fixed order pop uses. For
     * children [A, B, C], it calls C.n1, B.n1 and then A.n1.
     */
    @Override
    public void n1() {
        // Reading reversedChildren means a child appended to children after construction gets no
        // n1 call, while u0 and k1, which read children, do reach it.
        for (Dispatcher dispatcher : (List<Dispatcher>) reversedChildren) {
            dispatcher.n1();
        }
    }


    @Override
    public void t0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).t0(displayEvent, inputType);
        }
    }


    @Override
    public void q1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).q1(displayEvent, inputType);
        }
    }


    @Override
    public void Z0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Z0(displayEvent, inputType);
        }
    }


    @Override
    public void A0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).A0(displayEvent, inputType);
        }
    }


    @Override
    public void D(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).D(displayEvent, inputType);
        }
    }


    /**
     * F does no filtering by event or mode. Every child receives the call whatever the values, and
     * any choice based on mode happens inside the children.
     */
    @Override
    public void F(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).F(displayEvent, inputType);
        }
    }


    @Override
    public void G2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).G2(displayEvent, inputType);
        }
    }


    @Override
    public void H1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).H1(displayEvent, inputType);
        }
    }


    @Override
    public void J(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).J(displayEvent, inputType);
        }
    }


    @Override
    public void K1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).K1(displayEvent, inputType);
        }
    }


    @Override
    public void L(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).L(displayEvent, inputType);
        }
    }


    @Override
    public void M(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).M(displayEvent, inputType);
        }
    }


    @Override
    public void N2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).N2(displayEvent, inputType);
        }
    }


    @Override
    public void P1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).P1(displayEvent, inputType);
        }
    }


    @Override
    public void Q1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Q1(displayEvent, inputType);
        }
    }


    /**
     * When children holds exactly one element, both lists hold just that element, so R makes the
     * same single call in every mode.
     */
    @Override
    public void R(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).R(displayEvent, inputType);
        }
    }


    @Override
    public void S2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).S2(displayEvent, inputType);
        }
    }


    @Override
    public void T(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).T(displayEvent, inputType);
        }
    }


    @Override
    public void U(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).U(displayEvent, inputType);
        }
    }


    @Override
    public void U1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).U1(displayEvent, inputType);
        }
    }


    @Override
    public void V(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).V(displayEvent, inputType);
        }
    }


    @Override
    public void W(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).W(displayEvent, inputType);
        }
    }


    @Override
    public void X1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).X1(displayEvent, inputType);
        }
    }


    @Override
    public void Y0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Y0(displayEvent, inputType);
        }
    }


    @Override
    public void Y2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Y2(displayEvent, inputType);
        }
    }


    /**
     * The chain keeps no state between calls beyond its two lists. Given the same lists, Z1 walks
     * the same children in the same order on every call with the same mode.
     */
    @Override
    public void Z1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).Z1(displayEvent, inputType);
        }
    }


    @Override
    public void a1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).a1(displayEvent, inputType);
        }
    }


    @Override
    public void a2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).a2(displayEvent, inputType);
        }
    }


    @Override
    public void b3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).b3(displayEvent, inputType);
        }
    }


    @Override
    public void c0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).c0(displayEvent, inputType);
        }
    }


    @Override
    public void d(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).d(displayEvent, inputType);
        }
    }


    @Override
    public void d2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).d2(displayEvent, inputType);
        }
    }


    @Override
    public void e(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).e(displayEvent, inputType);
        }
    }


    @Override
    public void e3(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).e3(displayEvent, inputType);
        }
    }


    @Override
    public void f1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).f1(displayEvent, inputType);
        }
    }


    @Override
    public void f2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).f2(displayEvent, inputType);
        }
    }


    /**
     * Reaching g through a parent chain in mode 4 reverses the order at each level. An outer chain
     * [P, inner] with inner holding [Q, R] calls inner first, which calls R and then Q, and calls
     * P last.
     */
    @Override
    public void g(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).g(displayEvent, inputType);
        }
    }


    @Override
    public void g2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).g2(displayEvent, inputType);
        }
    }


    @Override
    public void h0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).h0(displayEvent, inputType);
        }
    }


    @Override
    public void i0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).i0(displayEvent, inputType);
        }
    }


    @Override
    public void i1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).i1(displayEvent, inputType);
        }
    }


    @Override
    public void j(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).j(displayEvent, inputType);
        }
    }


    @Override
    public void j2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).j2(displayEvent, inputType);
        }
    }


    @Override
    public void k(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).k(displayEvent, inputType);
        }
    }


    @Override
    public void l1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).l1(displayEvent, inputType);
        }
    }


    @Override
    public void m0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).m0(displayEvent, inputType);
        }
    }


    @Override
    public void m1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).m1(displayEvent, inputType);
        }
    }


    /**
     * The walk keeps no index and relies on the iterator. o therefore needs the list to stay
     * structurally unchanged until the walk finishes; otherwise a fail-fast iterator throws
     * partway through.
     */
    @Override
    public void o(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).o(displayEvent, inputType);
        }
    }


    @Override
    public void o2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).o2(displayEvent, inputType);
        }
    }


    @Override
    public void p2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).p2(displayEvent, inputType);
        }
    }


    @Override
    public void q(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).q(displayEvent, inputType);
        }
    }


    @Override
    public void r1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).r1(displayEvent, inputType);
        }
    }


    @Override
    public void s(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).s(displayEvent, inputType);
        }
    }


    @Override
    public void s0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).s0(displayEvent, inputType);
        }
    }


    @Override
    public void t1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).t1(displayEvent, inputType);
        }
    }


    @Override
    public void u1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).u1(displayEvent, inputType);
        }
    }


    @Override
    public void v0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).v0(displayEvent, inputType);
        }
    }


    /**
     * Nothing catches exceptions in this forwarder. A failure in any child reaches w's caller
     * unchanged, and the remaining children get no call this time.
     */
    @Override
    public void w(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).w(displayEvent, inputType);
        }
    }


    @Override
    public void x(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).x(displayEvent, inputType);
        }
    }


    @Override
    public void x2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).x2(displayEvent, inputType);
        }
    }


    @Override
    public void y0(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).y0(displayEvent, inputType);
        }
    }


    @Override
    public void y1(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).y1(displayEvent, inputType);
        }
    }


    /**
     * z2 follows the same steps as every other event-and-mode method: pick the iterator by
     * inputType, then call each child in that order with the same event and inputType.
     */
    @Override
    public void z2(Event displayEvent, int inputType) {
        Iterator iter = iteratorFor(inputType);
        while (iter.hasNext()) {
            ((Dispatcher) iter.next()).z2(displayEvent, inputType);
        }
    }

}
