import de.learnlib.algorithms.lstar.dfa.ClassicLStarDFA;
import de.learnlib.algorithms.lstar.dfa.ClassicLStarDFABuilder;
import de.learnlib.algorithms.rpni.BlueFringeEDSMDFA;
import de.learnlib.algorithms.rpni.BlueFringeMDLDFA;
import de.learnlib.algorithms.rpni.BlueFringeRPNIDFA;
import de.learnlib.filter.statistic.oracle.CounterOracle;
import de.learnlib.oracle.equivalence.SampleSetEQOracle;
import de.learnlib.util.Experiment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.automatalib.automata.fsa.DFA;
import net.automatalib.serialization.dot.GraphDOT;
import net.automatalib.words.Alphabet;
import net.automatalib.words.Word;
import net.automatalib.words.impl.ListAlphabet;

/**
 * Command-line driver that learns a DFA from sample files with one of four algorithms, prints its
 * size and time, writes it in DOT format with a time file, and reports which samples the automaton
 * misclassifies.
 */
public class Algorithms {
	/**
	 * 
	 * @param palphabet path of the file containing the alphabet
	 * @param positive path of the file containing the positive examples
	 */
	public static void buildautomatonMDL(String palphabet,String positive) throws Exception{
		//Learn automaton using automata learning tools
		//Compute the execution time and store the model in a dot file

		//Measure the time
		long startTime = System.nanoTime();

		String path = "";

		// Inside a "generalization/" tree the outputs go next to the positive file:
		// "a/generalization/positive.txt" gives the prefix "a/generalization/". Other paths write
		// into folders relative to the working directory.
		if(positive.contains("generalization/")){
			path = positive.replace("positive.txt", "");
		}

		//Compute the Alphabet of the automaton from the given file
		Alphabet<String> alphabet = new ListAlphabet<>(getActions(palphabet));

		BlueFringeMDLDFA<String> learner = new BlueFringeMDLDFA<String>(alphabet);

		// Deterministic, sequential merging keeps the learned automaton and the timing comparable
		// between runs.
		learner.setDeterministic(true);
		learner.setParallel(false);
		
		//Read the positive examples
		learner.addPositiveSamples(getPositiveExamples(positive));
		
		//Compute the automaton
		DFA<?, String> model = learner.computeModel();
		long finalTime = System.nanoTime();

		System.out.println("Number of states "+model.size());
		
		// Nanoseconds divided by 1,000,000 give whole milliseconds, truncated, e.g. 2,750,000 ns
		// prints 2. The time covers reading the alphabet and samples as well as learning, but not
		// writing the files.
		System.out.println("Execution time "+(finalTime-startTime)/1000000);

		//Default dot description
		if(!path.equals("")){
			// The MDL folder under path must already exist; main creates it before this method is
			// called.
			FileWriter myWriter = new FileWriter(path+"MDL/automaton.txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter(path+"MDL/time.txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}else{
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			// Spaces in the timestamp are replaced so each run writes new files whose names
			// contain no spaces.
			FileWriter myWriter = new FileWriter("MDL/automaton"+timestamp.toString().replace(" ", "_")+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter("MDL/time"+timestamp.toString().replace(" ", "_")+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}
		// The file is read a second time here; getPositiveExamples builds a HashSet, so duplicate
		// lines count once.
		Collection<Word<String>> positiveExamples = getPositiveExamples(positive);
		System.out.println("Number of positive examples "+positiveExamples.size());
		Iterator<Word<String>> it = positiveExamples.iterator();
		while (it.hasNext()) {
			Word<String> element = it.next();
			if(model.accepts(element)==false){
				System.out.println("The automaton does not accept "+element);
			}
		}
	}

	/**
	 * 
	 * @param palphabet path of the file containing the alphabet
	 * @param positive path of the file containing the positive examples
	 * @param negative path of the file containing the negative examples
	 * @throws Exception
	 */
	public static void buildautomatonEDSM(String palphabet,String positive,String negative) throws Exception{
		//Learn automaton using automata learning tools
		//Compute the execution time and store the model in a dot file

		//Measure the time
		long startTime = System.nanoTime();

		String path = "";

		if(positive.contains("generalization/")){
			path = positive.replace("positive.txt", "");
		}

		//Compute the Alphabet of the automaton from the given file
		Alphabet<String> alphabet = new ListAlphabet<>(getActions(palphabet));

		BlueFringeEDSMDFA<String> learner = new BlueFringeEDSMDFA<String>(alphabet);

		learner.setDeterministic(true);
		learner.setParallel(false);
		
		//Read positive and negative examples
		learner.addPositiveSamples(getPositiveExamples(positive));
		learner.addNegativeSamples(getNegativeExamples(negative));

		//Compute the automaton
		DFA<?, String> model = learner.computeModel();
		long finalTime = System.nanoTime();

		System.out.println("Number of states "+model.size());
		
		System.out.println("Execution time "+(finalTime-startTime)/1000000);
		
		if(!path.equals("")){
			// The single character before the four-character extension of the negative file
			// becomes the output suffix, e.g. "negative3.txt" gives "automaton3.txt". A negative
			// path shorter than five characters throws StringIndexOutOfBoundsException.
			FileWriter myWriter = new FileWriter(path+"EDSM/automaton"+negative.substring(negative.length()-5,negative.length()-4)+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter(path+"EDSM/time"+negative.substring(negative.length()-5,negative.length()-4)+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}else{
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			FileWriter myWriter = new FileWriter("EDSM/automaton"+timestamp.toString().replace(" ", "_")+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter("EDSM/time"+timestamp.toString().replace(" ", "_")+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}
		Collection<Word<String>> positiveExamples = getPositiveExamples(positive);
		System.out.println("Number of positive examples "+positiveExamples.size());
		Iterator<Word<String>> it = positiveExamples.iterator();
		while (it.hasNext()) {
			Word<String> element = it.next();
			if(model.accepts(element)==false){
				System.out.println("The automaton does not accept "+element);
			}
		}
		Collection<Word<String>> negativeExamples = getNegativeExamples(negative);
		System.out.println("Number of negative examples "+negativeExamples.size());
		Iterator<Word<String>> it1 = negativeExamples.iterator();
		while (it1.hasNext()) {
			Word<String> element = it1.next();
			if(model.accepts(element)==true){
				System.out.println("The automaton accepts "+element);
			}
		}
	}

	/**
	 * 
	 * @param palphabet path of the file containing the alphabet
	 * @param positive path of the file containing the positive examples
	 * @param negative path of the file containing the negative examples
	 */
	public static void buildautomatonRPNI(String palphabet,String positive,String negative) throws Exception{
		//Learn automaton using automata learning tools
		//Compute the execution time and store the model in a dot file

		//Measure the time
		long startTime = System.nanoTime();

		String path = "";

		if(positive.contains("generalization/")){
			path = positive.replace("positive.txt", "");
		}

		//Compute the Alphabet of the automaton from the given file
		Alphabet<String> alphabet = new ListAlphabet<>(getActions(palphabet));

		BlueFringeRPNIDFA<String> learner = new BlueFringeRPNIDFA<String>(alphabet);

		learner.setDeterministic(true);
		learner.setParallel(false);
		
		//Read positive and negative examples
		learner.addPositiveSamples(getPositiveExamples(positive));
		learner.addNegativeSamples(getNegativeExamples(negative));

		//Compute the automaton
		DFA<?, String> model = learner.computeModel();
		long finalTime = System.nanoTime();

		System.out.println("Number of states "+model.size());
		
		System.out.println("Execution time "+(finalTime-startTime)/1000000);
		
		if(!path.equals("")){
			FileWriter myWriter = new FileWriter(path+"RPNI/automaton"+negative.substring(negative.length()-5,negative.length()-4)+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter(path+"RPNI/time"+negative.substring(negative.length()-5,negative.length()-4)+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}else{
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			FileWriter myWriter = new FileWriter("RPNI/automaton"+timestamp.toString().replace(" ", "_")+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter("RPNI/time"+timestamp.toString().replace(" ", "_")+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}
		Collection<Word<String>> positiveExamples = getPositiveExamples(positive);
		System.out.println("Number of positive examples "+positiveExamples.size());
		Iterator<Word<String>> it = positiveExamples.iterator();
		while (it.hasNext()) {
			Word<String> element = it.next();
			if(model.accepts(element)==false){
				System.out.println("The automaton does not accept "+element);
			}
		}
		Collection<Word<String>> negativeExamples = getNegativeExamples(negative);
		System.out.println("Number of negative examples "+negativeExamples.size());
		Iterator<Word<String>> it1 = negativeExamples.iterator();
		while (it1.hasNext()) {
			Word<String> element = it1.next();
			if(model.accepts(element)==true){
				System.out.println("The automaton accepts "+element);
			}
		}
	}
	
	/**
	 * 
	 * @param palphabet path of the file containing the alphabet
	 * @param pos path of the file containing the positive examples
	 * @param neg path of the file containing the negative examples
	 */
	public static void buildautomatonL(String palphabet,String pos, String neg) throws Exception {

		//Measure the time
		long startTime = System.nanoTime();

		String path = "";
		
		if(pos.contains("generalization/")){
			path = pos.replace("positive.txt", "");
		}

		//Compute the Alphabet of the automaton from the given file
		Alphabet<String> alphabet = new ListAlphabet<>(getActions(palphabet));

		Collection<Word<String>> positive = getPositiveExamples(pos);

		Collection<Word<String>> negative = getNegativeExamples(neg);

		// The membership oracle answers from the two sample sets; the counter wrapped around it
		// tallies how many queries L* asks.
		MBOracle<String> sampleOracle = new MBOracle<> (positive,negative);

		CounterOracle<String, Boolean> mqOracle = 
				new CounterOracle<>(sampleOracle, "membership queries");

		ClassicLStarDFA<String> lstar = new ClassicLStarDFABuilder<String>().
				withAlphabet(alphabet).
				withOracle(mqOracle).
				create();
		// The equivalence check tests only the given samples, so the final hypothesis is
		// guaranteed correct on them but on nothing else. Each sample is labelled by asking
		// mqOracle, and those queries are counted as well.
		SampleSetEQOracle<String, Boolean> eqOracle = new SampleSetEQOracle<>(false);

		eqOracle.addAll(mqOracle,positive);
		eqOracle.addAll(mqOracle,negative);

		Experiment<DFA<?,String>> experiment = new Experiment<>(lstar, eqOracle, alphabet);

		experiment.run();

		DFA<?,String> model = experiment.getFinalHypothesis();
		
		long finalTime = System.nanoTime();

		System.out.println("Size: "+ model.size());
				
		System.out.println("Execution time "+(finalTime-startTime)/1000000);
		
		//Default dot description
		if(!path.equals("")){
			FileWriter myWriter = new FileWriter(path+"LSTAR/automaton"+neg.substring(neg.length()-5,neg.length()-4)+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter(path+"LSTAR/time"+neg.substring(neg.length()-5,neg.length()-4)+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}else{
			Timestamp timestamp = new Timestamp(System.currentTimeMillis());
			FileWriter myWriter = new FileWriter("LSTAR/automaton"+timestamp.toString().replace(" ", "_")+".txt");
			BufferedWriter writer = new BufferedWriter(new FileWriter("LSTAR/time"+timestamp.toString().replace(" ", "_")+".txt"));
			writer.write((finalTime-startTime)/1000000+" ms");
			writer.close();
			GraphDOT.write(model,alphabet,myWriter);
			myWriter.close();
		}
		System.out.println("Number of positive examples "+positive.size());
		Iterator<Word<String>> it = positive.iterator();
		while (it.hasNext()) {
			Word<String> element = it.next();
			if(model.accepts(element)==false){
				System.out.println("The automaton does not accept "+element);
			}
		}
		System.out.println("Number of negative examples "+negative.size());
		Iterator<Word<String>> it1 = negative.iterator();
		while (it1.hasNext()) {
			Word<String> element = it1.next();
			if(model.accepts(element)==true){
				System.out.println("The automaton accepts "+element);
			}
		}
	}

	/**
	 * Expects four arguments: algorithm, alphabet file, positive file and negative file. Fewer
	 * than four throw ArrayIndexOutOfBoundsException, even for MDL, which ignores the negative
	 * file. Any name other than MDL, EDSM or RPNI runs L*.
	 */
	public static void main(String[] args) throws Exception{

		//Name of the learning algorithm
		String algorithm = args[0];
		
		//Path of the file containing the alphabet
		String alphabet = args[1];
		
		//Path of the file containing the positive examples
		String positive = args[2];

		//Path of the file containing the negative examples
		String negative = args[3];

		if(algorithm.equals("MDL")){
			if(positive.contains("generalization/")){
				// The output directory is created before learning because the FileWriter calls do
				// not create missing folders.
				String path = positive.replace("positive.txt", "");
				File theDir = new File(path+"/MDL");
				if (!theDir.exists()){
					theDir.mkdirs();
				}
			}else{
				File theDir = new File("MDL");
				if (!theDir.exists()){
					theDir.mkdirs();
				}
			}

			//Compute the MDL automaton and store it in a file
			buildautomatonMDL(alphabet,positive);
		}else{
			if(algorithm.equals("EDSM")){
				if(positive.contains("generalization/")){
					String path = positive.replace("positive.txt", "");
					File theDir = new File(path+"/EDSM");
					if (!theDir.exists()){
						theDir.mkdirs();
					}
				}else{
					File theDir = new File("EDSM");
					if (!theDir.exists()){
						theDir.mkdirs();
					}
				}

				//Compute the EDSM automaton and store it in a file
				buildautomatonEDSM(alphabet,positive,negative);
			}else{
				if(algorithm.equals("RPNI")){
					if(positive.contains("generalization/")){
						String path = positive.replace("positive.txt", "");
						File theDir = new File(path+"/RPNI");
						if (!theDir.exists()){
							theDir.mkdirs();
						}
					}else{
						File theDir = new File("RPNI");
						if (!theDir.exists()){
							theDir.mkdirs();
						}
					}

					//Compute the RPNI automaton and store it in a file
					buildautomatonRPNI(alphabet,positive,negative);
				}else{
					if(positive.contains("generalization/")){
						String path = positive.replace("positive.txt", "");
						File theDir = new File(path+"/LSTAR");
						if (!theDir.exists()){
							theDir.mkdirs();
						}
					}else{
						File theDir = new File("LSTAR");
						if (!theDir.exists()){
							theDir.mkdirs();
						}
					}

					//Compute the L* automaton and store it in a file
					buildautomatonL(alphabet,positive,negative);
				}
			}
		}
	}

	/**
	 * 
	 * @param path Path of the file containing the alphabet of the automaton
	 * @return All the actions extracted from the file
	 * @throws Exception
	 */
	private static List<String> getActions(String path) throws Exception{
		// Each line of the file, including an empty line, becomes one alphabet symbol, in file
		// order.
		List<String> actions = new LinkedList<>();

		File file = new File(path);

		BufferedReader br = new BufferedReader(new FileReader(file)); 

		String st; 
		while ((st = br.readLine()) != null){
			actions.add(st);
		}
		br.close();

		return actions;
	}

	/**
	 * 
	 * @param path Path of the file containing the positive examples
	 * @return All the positive examples extracted from the file
	 * @throws Exception
	 */
	private static Collection<Word<String>> getPositiveExamples(String path) throws Exception{
		// A HashSet merges duplicate lines into one sample.
		Collection<Word<String>> result = new HashSet<>();

		File file = new File(path);

		BufferedReader br = new BufferedReader(new FileReader(file)); 

		String st; 
		while ((st = br.readLine()) != null){
			LinkedList<String> symbols = new LinkedList<>();
			// Symbols are separated by single spaces. An empty line gives the one-symbol word
			// [""], not the empty word, and two spaces in a row yield an empty symbol. Such
			// symbols must also appear in the alphabet.
			String[] splited = st.split(" ");
			for (String symbol : splited){
				symbols.add(symbol);
			}
			result.add(Word.fromList(symbols));
		}
		br.close();

		return result;
	}

	/**
	 * 
	 * @param path Path of the file containing the negative examples
	 * @return All the negative examples extracted from the file
	 * @throws Exception
	 */
	private static Collection<Word<String>> getNegativeExamples(String path) throws Exception{
		Collection<Word<String>> result = new HashSet<>();

		File file = new File(path);

		BufferedReader br = new BufferedReader(new FileReader(file)); 

		String st; 
		while ((st = br.readLine()) != null){
			LinkedList<String> symbols = new LinkedList<>();
			String[] splited = st.split(" ");
			for (String symbol : splited){
				symbols.add(symbol);
			}
			result.add(Word.fromList(symbols));
		}
		br.close();

		return result;
	}
}
